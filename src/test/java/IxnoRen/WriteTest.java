/*
 * Runs INSERT, UPDATE and DELETE through the JDBC driver against the store process that TestStore
 * starts once per class. Each test checks both the HTTP write requests a statement makes and the
 * rows a later SELECT returns. run drains the store's request log before it executes, so writes()
 * afterwards reports only the writes of the last run call. The store and connection are static, so
 * data one test writes stays visible to the others.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * INSERT, UPDATE and DELETE through JDBC against the stand-in store, read back by SELECT.
 */
class WriteTest
{
  private static TestStore store;
  private static Connection conn;

  @BeforeAll
  static void start() throws Exception
  {
    store = new TestStore();
    // The URL from jdbcUrl carries the store address and the consumer key and secret read from the
    // store's data file.
    conn = DriverManager.getConnection(store.jdbcUrl());
  }

  @AfterAll
  static void stop() throws Exception
  {
    conn.close();
    store.stop();
  }

  private static int run(String sql, Object... params) throws Exception
  {
    // Discards the request lines logged so far, including those of earlier rows() reads, so the
    // next writes() call starts at this statement.
    store.requests();
    PreparedStatement statement = conn.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      statement.setObject(i + 1, params[i]);
    }
    return statement.executeUpdate();
  }

  /** The rows, each as its values joined by "|". */
  private static List<String> rows(String sql) throws Exception
  {
    List<String> rows = new ArrayList<String>();
    ResultSet rs = conn.createStatement().executeQuery(sql);
    while (rs.next())
    {
      // String.valueOf turns a null first column into "null", and append does the same for later
      // columns; this is how 14|null|Wall Poster shows an unset StockQuantity.
      StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
      for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
        row.append('|').append(rs.getString(i));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  /** The writes the store saw since the last statement, without their query. */
  private static List<String> writes() throws Exception
  {
    List<String> lines = new ArrayList<String>();
    for (String line : store.requests()) {
      if (!line.startsWith("GET ") && !line.startsWith("HEAD ")) {
        // The pattern cuts from the ? or & before oauth_consumer_key to the end, so parameters in
        // front of it survive. For example, DELETE
        // /wp-json/wc/v3/coupons/71?force=true&oauth_consumer_key=... becomes DELETE
        // coupons/71?force=true.
        lines.add(line.replaceAll("[?&]oauth_consumer_key.*", "").replace("/wp-json/wc/v3/", ""));
      }
    }
    return lines;
  }

  @Test
  void insertPostsTheRowWithItsMetaDataAndAggregates() throws Exception
  {
    // MetaData "origin:nz,gift" gives key origin with value nz and key gift with an empty value,
    // and the metadata_color column adds key color. The regex check below expects them in that
    // order.
    assertEquals(1, run("INSERT INTO Products (Name, RegularPrice, Featured, MetaData, metadata_color, UpsellIdsAggregate) VALUES (?, ?, ?, ?, 'red', '[11, 13]')",
            "Flag", "5.50", true, "origin:nz,gift"));
    assertEquals(List.of("POST products"), writes());
    // The aggregate comes back as compact JSON, [11,13], without the space that was sent.
    assertEquals(List.of("5.50|true|[11,13]"), rows("SELECT RegularPrice, Featured, UpsellIdsAggregate FROM Products WHERE Name = 'Flag'"));
    String meta = rows("SELECT MetaData FROM Products WHERE Name = 'Flag'").get(0);
    assertTrue(meta.matches(".*\"key\":\"origin\",\"value\":\"nz\".*\"key\":\"gift\",\"value\":\"\".*\"key\":\"color\",\"value\":\"red\".*"), meta);
  }

  @Test
  void updateAndDeleteChangeEveryRowTheWhereSelects() throws Exception
  {
    assertEquals(1, run("UPDATE Products SET Name = ? WHERE Id = 14", "Wall Poster"));
    assertEquals(List.of("PUT products/14"), writes());
    // the keys the WHERE selects are read first
    assertEquals(2, run("UPDATE Products SET StockQuantity = 9 WHERE Name IN ('T-Shirt', 'Mug')"));
    // Two names match, so one PUT is sent per row, first for 11 and then for 13.
    assertEquals(List.of("PUT products/11", "PUT products/13"), writes());
    assertEquals(List.of("11|9|T-Shirt", "13|9|Mug", "14|null|Wall Poster"), rows("SELECT Id, StockQuantity, Name FROM Products WHERE Id IN (11, 13, 14) ORDER BY Id"));

    assertEquals(1, run("DELETE FROM Coupons WHERE Code = ?", "save10"));
    // A DELETE keyed by Code resolves to coupon 71 and is sent with force=true, leaving coupon 72
    // as the only one.
    assertEquals(List.of("DELETE coupons/71?force=true"), writes());
    assertEquals(List.of("72"), rows("SELECT Id FROM Coupons"));
  }

  @Test
  void lineItemsAreWrittenThroughTheirOrder() throws Exception
  {
    assertEquals(1, run("INSERT INTO OrderLineItems (OrderId, ProductId, Quantity) VALUES ('102', 13, 3)"));
    assertEquals(1, run("UPDATE OrderLineItems SET Quantity = 4 WHERE OrderId = '102' AND Id = 1003"));
    // The second run drains the INSERT's request, so only the UPDATE's PUT of order 102 shows
    // here. Both line item changes still land: product 12 gets quantity 4 and the inserted product
    // 13 has quantity 3.
    assertEquals(List.of("PUT orders/102"), writes());
    assertEquals(List.of("12|4", "13|3"), rows("SELECT ProductId, Quantity FROM OrderLineItems WHERE OrderId = '102' ORDER BY ProductId"));
    SQLException e = assertThrows(SQLException.class, () -> run("DELETE FROM OrderLineItems WHERE OrderId = '102'"));
    assertEquals("Delete is not supported for this table.", e.getMessage());
  }

  @Test
  void readOnlyRequiredAndUnwritableAreRefused()
  {
    SQLException e = assertThrows(SQLException.class, () -> run("INSERT INTO Products (Price, Name, Permalink) VALUES ('1', 'x', 'y')"));
    // The read-only columns are listed alphabetically (Permalink, Price), not in the order of the
    // column list.
    assertEquals("Permalink, Price are read-only columns that can not be inserted.", e.getMessage());
    e = assertThrows(SQLException.class, () -> run("INSERT INTO Coupons (Amount) VALUES ('5')"));
    assertEquals("Column Code is required.", e.getMessage());
    e = assertThrows(SQLException.class, () -> run("INSERT INTO PaymentGateways (Title) VALUES ('x')"));
    // A table the API cannot write fails with SQL state rsb:item.
    assertEquals("rsb:item", e.getSQLState());
    assertEquals("This item cannot be modified.", e.getMessage());
  }

  @Test
  void tempRowsBecomeTheAggregateOfTheirParent() throws Exception
  {
    run("INSERT INTO ProductCategories#TEMP (Id, Name) VALUES (2, 'Home')");
    run("INSERT INTO ProductCategories#TEMP (Id, Name) VALUES (3, 'Kitchen')");
    assertEquals(List.of("2|Home", "3|Kitchen"), rows("SELECT Id, Name FROM ProductCategories#TEMP"));
    // Rows in a #TEMP table stay in the driver, and writing them makes no request.
    assertEquals(List.of(), writes());
    // Naming the temp table as the CategoriesAggregate value sends its rows as the product's
    // categories, and the temp table is empty afterwards.
    assertEquals(1, run("UPDATE Products SET CategoriesAggregate = 'ProductCategories#TEMP' WHERE Id = 13"));
    assertEquals(List.of("2|Home", "3|Kitchen"), rows("SELECT Id, Name FROM ProductCategories WHERE ProductId = 13 AND Id > 1"));
    assertEquals(List.of(), rows("SELECT * FROM ProductCategories#TEMP"));

    run("INSERT INTO ProductCategories#TEMP (Slug) VALUES ('home')");
    // The missing Name belongs to the leftover temp category row, which has only a Slug; the
    // product itself has a Name.
    SQLException e = assertThrows(SQLException.class, () -> run("INSERT INTO Products (Name, CategoriesAggregate) VALUES ('Lamp', 'ProductCategories#TEMP')"));
    assertEquals("Column Name is required.", e.getMessage());
  }

  @Test
  void batchesSendTheTempRowsAHundredARequest() throws Exception
  {
    PreparedStatement temp = conn.prepareStatement("INSERT INTO Products#TEMP (Name, Sku, TagsAggregate, ReferenceNumber) VALUES (?, ?, ?, ?)");
    for (int i = 0; i < 130; i++)
    {
      temp.setString(1, "Bulk " + i);
      temp.setString(2, "BULK-" + i);
      // Only the first product names ProductTags#TEMP, and its ReferenceNumber 'first' equals that
      // of the tag row inserted below, which ends up among BULK-0's tags.
      temp.setString(3, i == 0 ? "ProductTags#TEMP" : null);
      temp.setString(4, i == 0 ? "first" : null);
      temp.executeUpdate();
    }
    run("INSERT INTO ProductTags#TEMP (Name, ReferenceNumber) VALUES ('Bulk', 'first')");
    assertEquals(130, run("INSERT INTO Products (Name, Sku, TagsAggregate, ReferenceNumber) SELECT Name, Sku, TagsAggregate, ReferenceNumber FROM Products#TEMP"));
    // The 130 rows go out as two batch requests, a hundred in the first.
    assertEquals(List.of("POST products/batch", "POST products/batch"), writes());
    assertTrue(rows("SELECT TagsAggregate FROM Products WHERE Sku = 'BULK-0'").get(0).contains("\"name\":\"Bulk\""));

    temp = conn.prepareStatement("INSERT INTO Products#TEMP (Id, Name) VALUES (?, ?)");
    for (String id : rows("SELECT Id FROM Products WHERE Sku LIKE 'BULK-%'"))
    {
      temp.setString(1, id);
      temp.setString(2, "Renamed");
      temp.executeUpdate();
    }
    // Each temp row's Id selects the product to rename, so the count below finds all 130.
    assertEquals(130, run("UPDATE Products SET Name = t.Name FROM Products#TEMP t"));
    assertEquals(List.of("130"), rows("SELECT COUNT(*) FROM Products WHERE Name = 'Renamed'"));

    run("INSERT INTO Products#TEMP (Name) VALUES ('no id')");
    // A single temp row without an Id makes the whole bulk delete fail.
    SQLException e = assertThrows(SQLException.class, () -> run("DELETE FROM Products WHERE Id IN (SELECT Id FROM Products#TEMP)"));
    assertEquals("Id is required for bulk delete.", e.getMessage());
    temp = conn.prepareStatement("INSERT INTO Products#TEMP (Id) VALUES (?)");
    for (String id : rows("SELECT Id FROM Products WHERE Name = 'Renamed'"))
    {
      temp.setString(1, id);
      temp.executeUpdate();
    }
    assertEquals(130, run("DELETE FROM Products WHERE Id IN (SELECT Id FROM Products#TEMP)"));
    assertEquals(List.of("POST products/batch", "POST products/batch"), writes());
    assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM Products WHERE Sku LIKE 'BULK-%'"));
  }

  @Test
  void sysDataWritesTheTableItsInputNames() throws Exception
  {
    // The Table column names the table that is written, so this INSERT becomes POST products/tags.
    // The DELETE without it below fails with a message naming Table.
    assertEquals(1, run("INSERT INTO sys_data (Table, Name) VALUES ('ProductTags', ?)", "Linen"));
    assertEquals(List.of("POST products/tags"), writes());
    assertEquals(List.of("Linen"), rows("SELECT Name FROM ProductTags WHERE Name = 'Linen'"));
    assertEquals(1, run("DELETE FROM sys_data WHERE Table = 'ProductTags' AND Name = ?", "Linen"));
    assertEquals(List.of(), rows("SELECT Name FROM ProductTags WHERE Name = 'Linen'"));
    SQLException e = assertThrows(SQLException.class, () -> run("DELETE FROM sys_data WHERE Name = 'Linen'"));
    assertTrue(e.getMessage().contains("Table"), e.getMessage());
  }
}
