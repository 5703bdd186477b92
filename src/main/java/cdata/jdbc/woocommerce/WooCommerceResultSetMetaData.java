package cdata.jdbc.woocommerce;

import IxnoRen.pfc;
import IxnoRen.smb;
import IxnoRen.tgb;
import IxnoRen.wfc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class WooCommerceResultSetMetaData extends wfc implements ResultSetMetaData {
  /**
   * Package-private, so only code in this package builds it; every ResultSetMetaData method comes
   * from wfc.
   */
  WooCommerceResultSetMetaData(pfc jdbcConnection, tgb[] columns, smb columnNameMapping) throws SQLException {
    super(jdbcConnection, columns, columnNameMapping);
  }
}
