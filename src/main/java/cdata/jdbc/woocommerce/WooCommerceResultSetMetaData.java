package cdata.jdbc.woocommerce;

import IxnoRen.ColumnNameMapping;
import IxnoRen.JdbcConnection;
import IxnoRen.JdbcResultSetMetaData;
import IxnoRen.ResultColumn;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class WooCommerceResultSetMetaData extends JdbcResultSetMetaData implements ResultSetMetaData {
  /**
   * Package-private, so only code in this package builds it; every ResultSetMetaData method comes
   * from JdbcResultSetMetaData.
   */
  WooCommerceResultSetMetaData(JdbcConnection jdbcConnection, ResultColumn[] columns, ColumnNameMapping columnNameMapping) throws SQLException {
    super(jdbcConnection, columns, columnNameMapping);
  }
}
