/*
 * Sends SQL, with or without positional parameter values, to the connection's core and wraps what
 * comes back. Every execute method funnels into run, which closes the previous result set,
 * executes, and then keeps either an update count or a new result set for getUpdateCount and
 * getResultSet. The methods that take a string run that text with no parameters. The no-argument
 * ones run the SQL stored by prepare, together with the values collected by the setters. Parameter
 * values persist across runs until clearParameters is called.
 */
package IxnoRen;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A statement, and also a prepared statement: the same class holding its SQL and the values of
 * its '?' parameters. Each statement runs through CoreConnection.execute.
 */
public class JdbcStatement implements PreparedStatement {
  private final JdbcConnection connection;
  /**
   * Set only by prepare. The no-argument execute methods need it, and values rejects null.
   */
  private String sql;
  /**
   * Position i holds the value of '?' number i+1. Gaps left by set are null, and the whole list is
   * sent on each run.
   */
  private final ArrayList<Object> parameters = new ArrayList<Object>();
  /**
   * The result set of the last run, or null after an update, a failed run or close.
   */
  private ResultSet resultSet;
  /**
   * -1 whenever the last run gave a result set or failed, or when none has run yet.
   */
  private int updateCount = -1;
  /**
   * Checked only by run; close sets it, and nothing clears it.
   */
  private boolean closed = false;

  /**
   * kind, resultSetType, resultSetConcurrency and resultSetHoldability are taken as given: results
   * are always forward-only and read-only.
   */
  public JdbcStatement(JdbcConnection connection, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // Only the connection is kept; the other arguments are not stored.
    this.connection = connection;
  }

  /**
   * Stores the SQL text without checking it. The text is first used when a no-argument execute
   * method runs.
   */
  void prepare(String sql) {
    this.sql = sql;
  }

  /**
   * Runs sql with params; true when it gave a result set.
   */
  private boolean run(String sql, Object[] params) throws SQLException {
    if (closed) {
      throw new SQLException("The statement is closed.");
    }
    // The previous result set is closed before the new run, so a caller still holding it gets
    // errors from it afterwards.
    if (resultSet != null) {
      resultSet.close();
      resultSet = null;
    }
    // Reset before calling out, so that a failed run leaves no stale count behind.
    updateCount = -1;
    StatementResult result;
    try {
      result = connection.getCore().execute(sql, params);
    } catch (DriverException e) {
      // The driver's code becomes the SQLState, and also the vendor code through vendorCode.
      throw new SQLException(e.getMessage(), e.getCode(), vendorCode(e.getCode()), e);
    }
    // A count of 0 or more marks an update; a negative count means the run produced rows.
    if (result.getUpdateCount() >= 0) {
      updateCount = result.getUpdateCount();
      return false;
    }
    // A procedure result gets the connection's own result set type; anything else is wrapped in a
    // JdbcResultSet over the returned rows.
    resultSet = result.isProcedure() ? connection.newProcedureResultSet(result) : new JdbcResultSet(result, connection);
    return true;
  }

  /**
   * Parses the code as an int for SQLException's vendor code: "1064" gives 1064, while a code with
   * letters, such as "HY000", gives 0, as does null.
   */
  private static int vendorCode(String code) {
    try {
      return Integer.parseInt(code);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private Object[] values() throws SQLException {
    if (sql == null) {
      throw new SQLException("The statement was not prepared with SQL.");
    }
    // Copies the list into a new array, so later setter calls do not change what a run has already
    // received. If no setter was called, the array is empty.
    return parameters.toArray();
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    // Runs the given text with no parameters and leaves the prepared SQL and the parameter list as
    // they were.
    if (!run(sql, new Object[0])) {
      throw new SQLException("The statement gave no result set.");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    // An update that changes no rows returns 0. A query raises an SQLException here, after run has
    // already stored its result set.
    if (run(sql, new Object[0])) {
      throw new SQLException("The statement gave a result set.");
    }
    return updateCount;
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    // Callers then read getResultSet or getUpdateCount, depending on the returned flag.
    return run(sql, new Object[0]);
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    // values is evaluated first, so an unprepared statement fails before run closes any earlier
    // result set.
    if (!run(sql, values())) {
      throw new SQLException("The statement gave no result set.");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate() throws SQLException {
    if (run(sql, values())) {
      throw new SQLException("The statement gave a result set.");
    }
    return updateCount;
  }

  @Override
  public boolean execute() throws SQLException {
    return run(sql, values());
  }

  /**
   * Returns the same object until the next run or close; null after an update.
   */
  @Override
  public ResultSet getResultSet() throws SQLException {
    return resultSet;
  }

  /**
   * Holds the last update's count until the next run, and is -1 after a query.
   */
  @Override
  public int getUpdateCount() throws SQLException {
    return updateCount;
  }

  @Override
  public void close() throws SQLException {
    // Closes the current result set too, so it becomes unusable. The parameters are kept, but no
    // later run can use them.
    if (resultSet != null) {
      resultSet.close();
      resultSet = null;
    }
    closed = true;
  }

  /**
   * Sets the value of the parameterIndex-th '?' (from 1).
   */
  private void set(int parameterIndex, Object value) throws SQLException {
    // Indexes start at 1. There is no upper limit, since the list grows to fit.
    if (parameterIndex < 1) {
      throw new SQLException("Parameter index out of range: " + parameterIndex);
    }
    // Pads with nulls up to the index. Setting '?' 3 on an empty list gives [null, null, x], so
    // the first two go out as null unless they are set.
    while (parameters.size() < parameterIndex) {
      parameters.add(null);
    }
    parameters.set(parameterIndex - 1, value);
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    set(parameterIndex, x);
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException {
    set(parameterIndex, x);
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException {
    set(parameterIndex, x);
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException {
    set(parameterIndex, x);
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    set(parameterIndex, x);
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    set(parameterIndex, x);
  }

  /**
   * The SQL type is ignored, so a null set here is sent exactly like a gap left by padding.
   */
  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    set(parameterIndex, null);
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    set(parameterIndex, x);
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    set(parameterIndex, x);
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    set(parameterIndex, x);
  }

  @Override
  public void clearParameters() throws SQLException {
    // Empties the list, so the next run sends no parameter values at all; the prepared SQL stays.
    parameters.clear();
  }

  /**
   * What a REST source cannot do; the message names the method called.
   */
  private static SQLFeatureNotSupportedException unsupported() {
    // skip(1) passes over unsupported itself, so calling setFloat, for example, gives "Not
    // supported: setFloat".
    return new SQLFeatureNotSupportedException("Not supported: " + StackWalker.getInstance().walk(s -> s.skip(1).findFirst().get().getMethodName()));
  }

  /**
   * Batching is not offered; each statement runs on its own through run.
   */
  public void addBatch() throws SQLException { throw unsupported(); }
  public void addBatch(String sql) throws SQLException { throw unsupported(); }
  public void cancel() throws SQLException { throw unsupported(); }
  public void clearBatch() throws SQLException { throw unsupported(); }
  public void clearWarnings() throws SQLException { throw unsupported(); }
  public void closeOnCompletion() throws SQLException { throw unsupported(); }
  public boolean execute(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
  public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
  public int[] executeBatch() throws SQLException { throw unsupported(); }
  public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
  public Connection getConnection() throws SQLException { throw unsupported(); }
  public int getFetchDirection() throws SQLException { throw unsupported(); }
  public int getFetchSize() throws SQLException { throw unsupported(); }
  public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
  public int getMaxFieldSize() throws SQLException { throw unsupported(); }
  public int getMaxRows() throws SQLException { throw unsupported(); }
  /**
   * getMetaData on the statement throws; the columns become known only through the result set
   * after a run.
   */
  public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
  public boolean getMoreResults() throws SQLException { throw unsupported(); }
  public boolean getMoreResults(int current) throws SQLException { throw unsupported(); }
  public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
  public int getQueryTimeout() throws SQLException { throw unsupported(); }
  public int getResultSetConcurrency() throws SQLException { throw unsupported(); }
  public int getResultSetHoldability() throws SQLException { throw unsupported(); }
  public int getResultSetType() throws SQLException { throw unsupported(); }
  public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
  public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
  public boolean isClosed() throws SQLException { throw unsupported(); }
  public boolean isPoolable() throws SQLException { throw unsupported(); }
  public boolean isWrapperFor(Class<?> type) throws SQLException { throw unsupported(); }
  /**
   * Only the setters above store values. Every other parameter type, and the Calendar and
   * target-type forms, throw without touching the list.
   */
  public void setArray(int parameterIndex, Array x) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, Blob x) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setByte(int parameterIndex, byte x) throws SQLException { throw unsupported(); }
  public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Clob x) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void setCursorName(String name) throws SQLException { throw unsupported(); }
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw unsupported(); }
  public void setEscapeProcessing(boolean enable) throws SQLException { throw unsupported(); }
  public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
  public void setFetchSize(int rows) throws SQLException { throw unsupported(); }
  public void setFloat(int parameterIndex, float x) throws SQLException { throw unsupported(); }
  public void setMaxFieldSize(int max) throws SQLException { throw unsupported(); }
  public void setMaxRows(int max) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, NClob x) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void setNString(int parameterIndex, String x) throws SQLException { throw unsupported(); }
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw unsupported(); }
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { throw unsupported(); }
  public void setPoolable(boolean poolable) throws SQLException { throw unsupported(); }
  public void setQueryTimeout(int seconds) throws SQLException { throw unsupported(); }
  public void setRef(int parameterIndex, Ref x) throws SQLException { throw unsupported(); }
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw unsupported(); }
  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException { throw unsupported(); }
  public void setShort(int parameterIndex, short x) throws SQLException { throw unsupported(); }
  public void setTime(int parameterIndex, Time x) throws SQLException { throw unsupported(); }
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw unsupported(); }
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }
  public void setURL(int parameterIndex, URL x) throws SQLException { throw unsupported(); }
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public <T> T unwrap(Class<T> type) throws SQLException { throw unsupported(); }
}
