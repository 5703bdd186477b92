/*
 * Registers, under lower-case table names in the inherited keyColumns map, the column names
 * treated as key columns for each table. Most tables list a single column, usually the id of a
 * parent record.
 */
package IxnoRen;

public class WooCommerceKeyColumns
  extends KeyColumnMap
{
  @Override
  public void populateKeys()
  {
    // Every table name starting with "order" maps to OrderId alone, except orderrefundlineitems.
    this.keyColumns.put("states", new String[] { "Country" });
    this.keyColumns.put("shippingzonemethods", new String[] { "ZoneId" });
    this.keyColumns.put("shippinglocations", new String[] { "ZoneId" });
    this.keyColumns.put("settingoptions", new String[] { "SettingId" });
    this.keyColumns.put("ordernotes", new String[] { "OrderId" });
    this.keyColumns.put("ordercouponlines", new String[] { "OrderId" });
    this.keyColumns.put("orderfeelines", new String[] { "OrderId" });
    this.keyColumns.put("orderlineitems", new String[] { "OrderId" });
    this.keyColumns.put("ordershippinglines", new String[] { "OrderId" });
    this.keyColumns.put("ordertaxlines", new String[] { "OrderId" });
    this.keyColumns.put("productattributeterms", new String[] { "AttributeId" });
    this.keyColumns.put("totalsreport", new String[] { "ReportType" });
    this.keyColumns.put("orderrefunds", new String[] { "OrderId" });
    // The only entry with two columns: OrderId and RefundId, in that order.
    this.keyColumns.put("orderrefundlineitems", new String[] { "OrderId", "RefundId" });
    this.keyColumns.put("productattributes", new String[] { "ProductId" });
    this.keyColumns.put("productcategories", new String[] { "ProductId" });
    this.keyColumns.put("productvariations", new String[] { "ProductId" });
    this.keyColumns.put("productimages", new String[] { "ProductId" });
    this.keyColumns.put("customerbillings", new String[] { "CustomerId" });
  }
}
