/*
 * Describes the columns of a result for JDBC callers by reading fields of the ResultColumn array
 * it is given. Each supported query goes through column, which turns the 1-based JDBC index into
 * an array slot and rejects indexes outside the array. The remaining queries throw
 * SQLFeatureNotSupportedException.
 */
package IxnoRen;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The columns of a result: count, names, labels, types and table.
 */
public class JdbcResultSetMetaData implements ResultSetMetaData {
  /**
   * The only state kept; nothing here changes it after construction.
   */
  private final ResultColumn[] columns;

  /**
   * connection and columnNameMapping are those of the result set it describes.
   */
  protected JdbcResultSetMetaData(JdbcConnection connection, ResultColumn[] columns, ColumnNameMapping columnNameMapping) throws SQLException {
    // Only the column array is kept; connection and columnNameMapping are accepted but not stored.
    this.columns = columns;
  }

  /**
   * Maps a 1-based index to its slot. With four columns, 4 gives columns[3], while 0 and 5 throw
   * an SQLException rather than an array error.
   */
  private ResultColumn column(int column) throws SQLException {
    if (column < 1 || column > columns.length) {
      throw new SQLException("Column index out of range: " + column);
    }
    return columns[column - 1];
  }

  @Override
  public int getColumnCount() throws SQLException {
    // Needs no index check, so it answers even when there are zero columns.
    return columns.length;
  }

  @Override
  public String getColumnName(int column) throws SQLException {
    return column(column).getName();
  }

  @Override
  public String getColumnLabel(int column) throws SQLException {
    return column(column).getLabel();
  }

  @Override
  public int getColumnType(int column) throws SQLException {
    return column(column).getSqlType();
  }

  @Override
  public String getColumnTypeName(int column) throws SQLException {
    return column(column).getTypeName();
  }

  @Override
  public String getTableName(int column) throws SQLException {
    return column(column).getTableName();
  }

  /**
   * What a REST source cannot do; the message names the method called.
   */
  private static SQLFeatureNotSupportedException unsupported() {
    // As in the result set, skip(1) passes over unsupported itself, so the message names the
    // metadata method that was called.
    return new SQLFeatureNotSupportedException("Not supported: " + StackWalker.getInstance().walk(s -> s.skip(1).findFirst().get().getMethodName()));
  }

  /**
   * Catalog, schema, precision, nullability and similar details are not read from the columns, so
   * each of these throws whatever the index.
   */
  public String getCatalogName(int column) throws SQLException { throw unsupported(); }
  public String getColumnClassName(int column) throws SQLException { throw unsupported(); }
  public int getColumnDisplaySize(int column) throws SQLException { throw unsupported(); }
  public int getPrecision(int column) throws SQLException { throw unsupported(); }
  public int getScale(int column) throws SQLException { throw unsupported(); }
  public String getSchemaName(int column) throws SQLException { throw unsupported(); }
  public boolean isAutoIncrement(int column) throws SQLException { throw unsupported(); }
  public boolean isCaseSensitive(int column) throws SQLException { throw unsupported(); }
  public boolean isCurrency(int column) throws SQLException { throw unsupported(); }
  public boolean isDefinitelyWritable(int column) throws SQLException { throw unsupported(); }
  public int isNullable(int column) throws SQLException { throw unsupported(); }
  public boolean isReadOnly(int column) throws SQLException { throw unsupported(); }
  public boolean isSearchable(int column) throws SQLException { throw unsupported(); }
  public boolean isSigned(int column) throws SQLException { throw unsupported(); }
  public boolean isWrapperFor(Class<?> type) throws SQLException { throw unsupported(); }
  public boolean isWritable(int column) throws SQLException { throw unsupported(); }
  public <T> T unwrap(Class<T> type) throws SQLException { throw unsupported(); }
}
