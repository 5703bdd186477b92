/*
 * A public Statement type whose behaviour is inherited from JdbcStatement, with one constructor
 * argument fixed.
 */
package cdata.jdbc.woocommerce;

import IxnoRen.JdbcConnection;
import IxnoRen.JdbcStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class WooCommerceStatement extends JdbcStatement implements Statement {
  public WooCommerceStatement(JdbcConnection jdbcConnection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // Every instance passes the same fixed 2; the caller's three result-set settings go through
    // unchanged.
    super(jdbcConnection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
