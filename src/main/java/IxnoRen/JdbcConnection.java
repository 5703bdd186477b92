/*
 * Implements a JDBC Connection whose work is done by one CoreConnection, with subclasses supplying
 * statements, metadata and procedure result sets through three factory methods. createStatement,
 * prepareStatement(String), the autocommit accessors and close share a closed flag, which getCore
 * checks. Once close has run, those methods throw SQLException. The driver, properties and URL are
 * stored through setters after construction. Every other Connection method throws
 * SQLFeatureNotSupportedException, without checking the closed flag.
 */
package IxnoRen;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection over one CoreConnection. Statements, result set metadata and procedure
 * results are built by the subclass (their classes live in the driver package). Autocommit is
 * always on; what a REST source cannot do throws SQLFeatureNotSupportedException.
 */
public abstract class JdbcConnection implements Connection {
  private final CoreConnection core;
  private Driver driver;
  private Properties properties;
  private String url;
  /**
   * Set once by close and never cleared.
   */
  private boolean closed = false;

  protected JdbcConnection(CoreConnection core) {
    this.core = core;
  }

  /**
   * createStatement asks only for forward-only, read-only statements that hold cursors over
   * commit.
   */
  protected abstract JdbcStatement newStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;

  protected abstract JdbcResultSetMetaData newMetaData(ResultColumn[] columns, ColumnNameMapping columnNameMapping) throws SQLException;

  protected abstract JdbcResultSet newProcedureResultSet(StatementResult result) throws SQLException;

  /**
   * The driver that made this connection and the caller's properties (normalised names).
   */
  public void setDriver(Driver driver, Properties properties) {
    this.driver = driver;
    this.properties = properties;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Callers that ignore the result call this just for its closed check.
   */
  CoreConnection getCore() throws SQLException {
    if (closed) {
      throw new SQLException("The connection is closed.");
    }
    return core;
  }

  @Override
  public Statement createStatement() throws SQLException {
    // Runs only for its closed check, before a statement is built.
    getCore();
    return newStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  /**
   * The same statement class, holding the SQL and the values set for its '?' parameters.
   */
  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    // The cast relies on newStatement returning a JdbcStatement. The closed check happens inside
    // createStatement.
    JdbcStatement statement = (JdbcStatement)createStatement();
    statement.prepare(sql);
    return statement;
  }

  @Override
  public void close() throws SQLException {
    // A second close does nothing. The flag is set before core.close, so the connection reports
    // closed even if core.close throws.
    if (!closed) {
      closed = true;
      core.close();
    }
  }

  @Override
  public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    getCore();
    return true;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    getCore();
    // true is accepted and changes nothing; false throws.
    if (!autoCommit) {
      throw unsupported();
    }
  }

  /**
   * What a REST source cannot do; the message names the method called.
   */
  private static SQLFeatureNotSupportedException unsupported() {
    // skip(1) drops the frame of unsupported() itself, so the first remaining frame is the caller;
    // commit() yields "Not supported: commit".
    return new SQLFeatureNotSupportedException("Not supported: " + StackWalker.getInstance().walk(s -> s.skip(1).findFirst().get().getMethodName()));
  }

  public void abort(Executor executor) throws SQLException { throw unsupported(); }
  public void clearWarnings() throws SQLException { throw unsupported(); }
  public void commit() throws SQLException { throw unsupported(); }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
  public Blob createBlob() throws SQLException { throw unsupported(); }
  public Clob createClob() throws SQLException { throw unsupported(); }
  public NClob createNClob() throws SQLException { throw unsupported(); }
  public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
  /**
   * The overloads that take result set settings throw even when the values match the defaults.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
  public String getCatalog() throws SQLException { throw unsupported(); }
  public Properties getClientInfo() throws SQLException { throw unsupported(); }
  public String getClientInfo(String name) throws SQLException { throw unsupported(); }
  public int getHoldability() throws SQLException { throw unsupported(); }
  public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
  public int getNetworkTimeout() throws SQLException { throw unsupported(); }
  public String getSchema() throws SQLException { throw unsupported(); }
  public int getTransactionIsolation() throws SQLException { throw unsupported(); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
  public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
  public boolean isReadOnly() throws SQLException { throw unsupported(); }
  public boolean isValid(int timeout) throws SQLException { throw unsupported(); }
  /**
   * isWrapperFor throws rather than answering, and unwrap does the same.
   */
  public boolean isWrapperFor(Class<?> type) throws SQLException { throw unsupported(); }
  public String nativeSQL(String sql) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
  public void rollback() throws SQLException { throw unsupported(); }
  public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
  public void setCatalog(String catalog) throws SQLException { throw unsupported(); }
  /**
   * The signature allows only SQLClientInfoException, so the message from unsupported() is reused,
   * naming setClientInfo; the map of failed properties is null.
   */
  public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(unsupported().getMessage(), null); }
  public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(unsupported().getMessage(), null); }
  public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
  public void setReadOnly(boolean readOnly) throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
  public void setSchema(String schema) throws SQLException { throw unsupported(); }
  public void setTransactionIsolation(int level) throws SQLException { throw unsupported(); }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  public <T> T unwrap(Class<T> type) throws SQLException { throw unsupported(); }
}
