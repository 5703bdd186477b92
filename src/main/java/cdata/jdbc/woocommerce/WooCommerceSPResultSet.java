package cdata.jdbc.woocommerce;

import IxnoRen.JdbcConnection;
import IxnoRen.JdbcResultSet;
import IxnoRen.StatementResult;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WooCommerceSPResultSet extends JdbcResultSet implements ResultSet {
  /**
   * Package-private constructor; every ResultSet method is inherited from JdbcResultSet unchanged.
   */
  WooCommerceSPResultSet(StatementResult result, JdbcConnection jdbcConnection) throws SQLException {
    super(result, jdbcConnection);
  }
}
