package cdata.jdbc.woocommerce;

import IxnoRen.ColumnNameMapping;
import IxnoRen.CoreConnection;
import IxnoRen.JdbcConnection;
import IxnoRen.JdbcResultSet;
import IxnoRen.JdbcResultSetMetaData;
import IxnoRen.JdbcStatement;
import IxnoRen.ResultColumn;
import IxnoRen.StatementResult;

import java.sql.Connection;
import java.sql.SQLException;

public class WooCommerceConnection extends JdbcConnection implements Connection {
  /**
   * Package-private: the driver wraps each core it builds in one. Every Connection method comes
   * from JdbcConnection; this class builds the driver package's statement and result classes for it.
   */
  WooCommerceConnection(CoreConnection core) {
    super(core);
  }

  @Override
  protected JdbcStatement newStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return new WooCommerceStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  protected JdbcResultSetMetaData newMetaData(ResultColumn[] columns, ColumnNameMapping columnNameMapping) throws SQLException {
    return new WooCommerceResultSetMetaData(this, columns, columnNameMapping);
  }

  @Override
  protected JdbcResultSet newProcedureResultSet(StatementResult result) throws SQLException {
    return new WooCommerceSPResultSet(result, this);
  }
}
