/*
 * Serves a fixed list of rows, already held by a StatementResult, one row at a time through a
 * cursor that only moves forward. next advances the shared row position. Every getter goes through
 * value, which checks that the set is open and on a row, reads the cell and records its nullness
 * for wasNull. The numeric, boolean and time getters convert the raw cell from whatever Java type
 * it holds, and each label-based getter first turns the label into an index through findColumn.
 * The rest of the ResultSet interface throws SQLFeatureNotSupportedException.
 */
package IxnoRen;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A forward-only, read-only result set over the rows of one result.
 */
public class JdbcResultSet implements ResultSet {
  /**
   * Used only by getMetaData, which asks it to build the metadata object.
   */
  private final JdbcConnection connection;
  /**
   * Column descriptions in result order; its length bounds the 1-based column index that value
   * accepts.
   */
  private final ResultColumn[] columns;
  /**
   * Built once from columns in the constructor and consulted by findColumn for every label lookup.
   */
  private final ColumnNameMapping columnNameMapping;
  /**
   * Each Object[] is one row with one cell per column, in the order of columns; a null cell is SQL
   * NULL.
   */
  private final List<Object[]> rows;
  /**
   * Cursor position as a 0-based index into rows: -1 before the first next, and rows.size() once
   * past the end. There is a current row only between those two values.
   */
  private int row = -1;
  /**
   * Set by each successful call of value, so it describes the last cell any getter read, not the
   * last getter that was called.
   */
  private boolean wasNull = false;
  /**
   * Once close sets it, nothing clears it; checkOpen reads it.
   */
  private boolean closed = false;

  /**
   * Takes the column array and row list as the result returns them, with no copying here, so both
   * are the objects the result holds.
   */
  protected JdbcResultSet(StatementResult result, JdbcConnection connection) throws SQLException {
    this.connection = connection;
    this.columns = result.getColumns();
    this.columnNameMapping = new ColumnNameMapping(columns);
    this.rows = result.getRows();
  }

  @Override
  public boolean next() throws SQLException {
    checkOpen();
    // Stops advancing at rows.size(), so calls past the end keep returning false instead of
    // pushing row further. With no rows, the first call moves row from -1 to 0 and returns false.
    // With two rows, successive calls return true, true, false, false.
    if (row < rows.size()) {
      row++;
    }
    return row < rows.size();
  }

  /**
   * Called first by next, value and getMetaData, so each of them fails the same way after close.
   * wasNull and findColumn do not call it.
   */
  private void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The result set is closed.");
    }
  }

  /**
   * The value of the column in the current row; remembers whether it was null.
   */
  private Object value(int columnIndex) throws SQLException {
    checkOpen();
    // Covers the position before the first next (row -1), the position after next has returned
    // false (row equal to rows.size()), and any empty result.
    if (row < 0 || row >= rows.size()) {
      throw new SQLException("There is no current row.");
    }
    // Indexes are 1-based as in JDBC: with three columns, 1 to 3 are accepted, while 0 and 4
    // throw.
    if (columnIndex < 1 || columnIndex > columns.length) {
      throw new SQLException("Column index out of range: " + columnIndex);
    }
    // Shifts the 1-based index to the array slot, so column 1 is cell 0.
    Object value = rows.get(row)[columnIndex - 1];
    // Recorded before returning, so that callers of the conversion getters, which map null to 0,
    // false or null, can still tell SQL NULL apart.
    wasNull = (value == null);
    return value;
  }

  /**
   * The value as a number: a Boolean gives 1 or 0, text is read as a decimal number.
   */
  private Number number(int columnIndex) throws SQLException {
    // Goes through value, so the open, row and index checks and the wasNull update all happen
    // before any conversion.
    Object value = value(columnIndex);
    // Numbers come back as the same object, whatever their boxed type. Null passes through for the
    // callers to turn into 0.
    if (value == null || value instanceof Number) {
      return (Number)value;
    }
    if (value instanceof Boolean) {
      // Returned as an Integer, so getBigDecimal later sees a non-BigDecimal and converts it
      // through its text.
      return ((Boolean)value) ? 1 : 0;
    }
    try {
      // Any other value is read through its text with surrounding spaces removed: " 42.50 " gives
      // 42.50, while "abc" fails to parse.
      return new BigDecimal(value.toString().trim());
    } catch (NumberFormatException e) {
      // A parse failure becomes an SQLException naming the column index and the raw value.
      throw new SQLException("Not a number in column " + columnIndex + ": " + value);
    }
  }

  @Override
  public boolean wasNull() throws SQLException {
    // Does not check whether the set is open, and reports on the cell value last read, even if
    // that cell was on an earlier row.
    return wasNull;
  }

  @Override
  public String getString(int columnIndex) throws SQLException {
    Object value = value(columnIndex);
    // Any non-null cell is turned into text through its toString, so numbers, booleans and
    // timestamps all have a string form here.
    return (value == null) ? null : value.toString();
  }

  @Override
  public int getInt(int columnIndex) throws SQLException {
    // A null cell gives 0 here, and wasNull tells it apart from a real 0. A BigDecimal parsed from
    // the text "42.9" goes through intValue, which drops the fraction and gives 42.
    Number value = number(columnIndex);
    return (value == null) ? 0 : value.intValue();
  }

  @Override
  public long getLong(int columnIndex) throws SQLException {
    // Same conversion as getInt, but through longValue.
    Number value = number(columnIndex);
    return (value == null) ? 0 : value.longValue();
  }

  @Override
  public double getDouble(int columnIndex) throws SQLException {
    // A BigDecimal read from text converts through doubleValue, so "0.1" becomes the double
    // nearest to it.
    Number value = number(columnIndex);
    return (value == null) ? 0 : value.doubleValue();
  }

  /**
   * A number is true when it is not 0; text when it is "true" (any case) or "1".
   */
  @Override
  public boolean getBoolean(int columnIndex) throws SQLException {
    // A null cell falls through both type checks and gives false at the last line.
    Object value = value(columnIndex);
    if (value instanceof Boolean) {
      return (Boolean)value;
    }
    if (value instanceof Number) {
      // Compared as a double, so 0.5 counts as true, while 0 and 0.0 count as false.
      return ((Number)value).doubleValue() != 0;
    }
    // Text is trimmed first: " TRUE " is true, while "yes", "0" and "2" are false.
    return value != null && (value.toString().trim().equalsIgnoreCase("true") || value.toString().trim().equals("1"));
  }

  /**
   * A date gives its midnight; text is read as "yyyy-mm-dd hh:mm:ss[.f]" or as ISO 8601.
   */
  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    // Goes through value first, so every check and the wasNull update happen before conversion.
    Object value = value(columnIndex);
    if (value == null || value instanceof Timestamp) {
      return (Timestamp)value;
    }
    // java.sql.Date and java.sql.Time are subclasses of java.util.Date, so they also take this
    // path and keep their epoch milliseconds.
    if (value instanceof java.util.Date) {
      return new Timestamp(((java.util.Date)value).getTime());
    }
    // Everything else is read from its trimmed text. The first attempt uses the JDBC escape form,
    // with a space between date and time; the second uses the ISO form, with a 'T' between them.
    String text = value.toString().trim();
    try {
      // Both parsers read the text as local time in the JVM's default time zone.
      return Timestamp.valueOf(text);
    } catch (IllegalArgumentException e) {
      try {
        // Reached only when the first form fails. A date alone, with no time, fails both forms and
        // ends in the SQLException below.
        return Timestamp.valueOf(LocalDateTime.parse(text));
      } catch (RuntimeException e2) {
        throw new SQLException("Not a timestamp in column " + columnIndex + ": " + text);
      }
    }
  }

  /**
   * The date of getTimestamp's value.
   */
  @Override
  public Date getDate(int columnIndex) throws SQLException {
    // Conversion and null handling come from getTimestamp, so the same text forms are accepted and
    // the same errors raised.
    Timestamp value = getTimestamp(columnIndex);
    // Drops the time of day through LocalDate before building the Date, so a Timestamp at any hour
    // of a given day gives the same Date.
    return (value == null) ? null : Date.valueOf(value.toLocalDateTime().toLocalDate());
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    // Reuses number, so a Boolean cell becomes 1 or 0 and text is parsed with spaces trimmed.
    Number value = number(columnIndex);
    // A BigDecimal is returned as it is. Other numbers are rebuilt from their decimal text, so a
    // Double 0.1 gives 0.1 rather than its exact binary value, and the Integer 1 from a true cell
    // gives 1.
    return (value == null || value instanceof BigDecimal) ? (BigDecimal)value : new BigDecimal(value.toString());
  }

  @Override
  public Object getObject(int columnIndex) throws SQLException {
    // Returns the stored cell unconverted, as whatever Java type the result put in the row.
    return value(columnIndex);
  }

  @Override
  public String getString(String columnLabel) throws SQLException {
    // Each label getter resolves the label first. An unknown label throws before value runs, so
    // wasNull keeps its earlier state.
    return getString(findColumn(columnLabel));
  }

  @Override
  public int getInt(String columnLabel) throws SQLException {
    return getInt(findColumn(columnLabel));
  }

  @Override
  public long getLong(String columnLabel) throws SQLException {
    return getLong(findColumn(columnLabel));
  }

  @Override
  public double getDouble(String columnLabel) throws SQLException {
    return getDouble(findColumn(columnLabel));
  }

  @Override
  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean(findColumn(columnLabel));
  }

  @Override
  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  @Override
  public Date getDate(String columnLabel) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  @Override
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return getBigDecimal(findColumn(columnLabel));
  }

  @Override
  public Object getObject(String columnLabel) throws SQLException {
    return getObject(findColumn(columnLabel));
  }

  @Override
  public int findColumn(String columnLabel) throws SQLException {
    // The mapping's answer is passed unchanged to the index getters, which read it as a 1-based
    // position. Any negative answer is treated as no match.
    int index = columnNameMapping.find(columnLabel);
    if (index < 0) {
      throw new SQLException("No such column: " + columnLabel);
    }
    return index;
  }

  /**
   * Built by the connection, as the driver's own ResultSetMetaData class.
   */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    // Fails after close, even though the columns it would describe are still held.
    checkOpen();
    // Hands over the same column array and name mapping that this result set uses for its own
    // lookups.
    return connection.newMetaData(columns, columnNameMapping);
  }

  @Override
  public void close() throws SQLException {
    // Only raises the flag; the rows stay referenced, and a second call changes nothing more.
    // Afterwards next, getMetaData and every getter throw, while wasNull still answers.
    closed = true;
  }

  /**
   * What a REST source cannot do; the message names the method called.
   */
  private static SQLFeatureNotSupportedException unsupported() {
    // StackWalker.walk starts its stream at unsupported itself, so skip(1) lands on the method
    // that called it: calling previous gives "Not supported: previous". The exception is returned,
    // and each caller throws it.
    return new SQLFeatureNotSupportedException("Not supported: " + StackWalker.getInstance().walk(s -> s.skip(1).findFirst().get().getMethodName()));
  }

  /**
   * Cursor movement other than next is refused, since row only ever grows. absolute, first, last,
   * previous and relative all throw.
   */
  public boolean absolute(int row) throws SQLException { throw unsupported(); }
  public void afterLast() throws SQLException { throw unsupported(); }
  public void beforeFirst() throws SQLException { throw unsupported(); }
  public void cancelRowUpdates() throws SQLException { throw unsupported(); }
  public void clearWarnings() throws SQLException { throw unsupported(); }
  public void deleteRow() throws SQLException { throw unsupported(); }
  public boolean first() throws SQLException { throw unsupported(); }
  public Array getArray(String columnLabel) throws SQLException { throw unsupported(); }
  public Array getArray(int columnIndex) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(int columnIndex) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw unsupported(); }
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(int columnIndex) throws SQLException { throw unsupported(); }
  public Blob getBlob(String columnLabel) throws SQLException { throw unsupported(); }
  public Blob getBlob(int columnIndex) throws SQLException { throw unsupported(); }
  public byte getByte(String columnLabel) throws SQLException { throw unsupported(); }
  public byte getByte(int columnIndex) throws SQLException { throw unsupported(); }
  public byte[] getBytes(String columnLabel) throws SQLException { throw unsupported(); }
  public byte[] getBytes(int columnIndex) throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
  public Clob getClob(String columnLabel) throws SQLException { throw unsupported(); }
  public Clob getClob(int columnIndex) throws SQLException { throw unsupported(); }
  /**
   * Properties of the set such as concurrency, fetch settings, holdability and type are not
   * reported; each of these queries throws.
   */
  public int getConcurrency() throws SQLException { throw unsupported(); }
  public String getCursorName() throws SQLException { throw unsupported(); }
  public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
  public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
  public int getFetchDirection() throws SQLException { throw unsupported(); }
  public int getFetchSize() throws SQLException { throw unsupported(); }
  public float getFloat(String columnLabel) throws SQLException { throw unsupported(); }
  public float getFloat(int columnIndex) throws SQLException { throw unsupported(); }
  public int getHoldability() throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
  public NClob getNClob(String columnLabel) throws SQLException { throw unsupported(); }
  public NClob getNClob(int columnIndex) throws SQLException { throw unsupported(); }
  public String getNString(String columnLabel) throws SQLException { throw unsupported(); }
  public String getNString(int columnIndex) throws SQLException { throw unsupported(); }
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw unsupported(); }
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw unsupported(); }
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  public Ref getRef(String columnLabel) throws SQLException { throw unsupported(); }
  public Ref getRef(int columnIndex) throws SQLException { throw unsupported(); }
  /**
   * The position is kept in row but not exposed; getRow throws like the other members here.
   */
  public int getRow() throws SQLException { throw unsupported(); }
  public RowId getRowId(String columnLabel) throws SQLException { throw unsupported(); }
  public RowId getRowId(int columnIndex) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported(); }
  public short getShort(String columnLabel) throws SQLException { throw unsupported(); }
  public short getShort(int columnIndex) throws SQLException { throw unsupported(); }
  public Statement getStatement() throws SQLException { throw unsupported(); }
  /**
   * Time values have no converter here, unlike timestamps and dates, so both getTime forms throw
   * even when the cell holds a timestamp.
   */
  public Time getTime(String columnLabel) throws SQLException { throw unsupported(); }
  public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
  public Time getTime(int columnIndex) throws SQLException { throw unsupported(); }
  public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
  /**
   * The Calendar forms of getTimestamp and getDate throw. Only the forms without a Calendar, which
   * read local time, convert.
   */
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
  public int getType() throws SQLException { throw unsupported(); }
  public URL getURL(String columnLabel) throws SQLException { throw unsupported(); }
  public URL getURL(int columnIndex) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw unsupported(); }
  public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
  /**
   * Row changes are refused: inserting, deleting, refreshing and every update method below all
   * throw. Because of this, the rows list is never changed through this class.
   */
  public void insertRow() throws SQLException { throw unsupported(); }
  public boolean isAfterLast() throws SQLException { throw unsupported(); }
  public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
  public boolean isClosed() throws SQLException { throw unsupported(); }
  public boolean isFirst() throws SQLException { throw unsupported(); }
  public boolean isLast() throws SQLException { throw unsupported(); }
  public boolean isWrapperFor(Class<?> type) throws SQLException { throw unsupported(); }
  public boolean last() throws SQLException { throw unsupported(); }
  public void moveToCurrentRow() throws SQLException { throw unsupported(); }
  public void moveToInsertRow() throws SQLException { throw unsupported(); }
  public boolean previous() throws SQLException { throw unsupported(); }
  public void refreshRow() throws SQLException { throw unsupported(); }
  public boolean relative(int rows) throws SQLException { throw unsupported(); }
  public boolean rowDeleted() throws SQLException { throw unsupported(); }
  public boolean rowInserted() throws SQLException { throw unsupported(); }
  public boolean rowUpdated() throws SQLException { throw unsupported(); }
  public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
  public void setFetchSize(int rows) throws SQLException { throw unsupported(); }
  public <T> T unwrap(Class<T> type) throws SQLException { throw unsupported(); }
  /**
   * Each update method throws before reading its arguments, for every column type and for both the
   * index and label forms.
   */
  public void updateArray(String columnLabel, Array x) throws SQLException { throw unsupported(); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw unsupported(); }
  public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw unsupported(); }
  public void updateByte(String columnLabel, byte x) throws SQLException { throw unsupported(); }
  public void updateByte(int columnIndex, byte x) throws SQLException { throw unsupported(); }
  public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw unsupported(); }
  public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateDate(String columnLabel, Date x) throws SQLException { throw unsupported(); }
  public void updateDate(int columnIndex, Date x) throws SQLException { throw unsupported(); }
  public void updateDouble(String columnLabel, double x) throws SQLException { throw unsupported(); }
  public void updateDouble(int columnIndex, double x) throws SQLException { throw unsupported(); }
  public void updateFloat(String columnLabel, float x) throws SQLException { throw unsupported(); }
  public void updateFloat(int columnIndex, float x) throws SQLException { throw unsupported(); }
  public void updateInt(String columnLabel, int x) throws SQLException { throw unsupported(); }
  public void updateInt(int columnIndex, int x) throws SQLException { throw unsupported(); }
  public void updateLong(String columnLabel, long x) throws SQLException { throw unsupported(); }
  public void updateLong(int columnIndex, long x) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, NClob x) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, NClob x) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
  public void updateNString(String columnLabel, String x) throws SQLException { throw unsupported(); }
  public void updateNString(int columnIndex, String x) throws SQLException { throw unsupported(); }
  public void updateNull(String columnLabel) throws SQLException { throw unsupported(); }
  public void updateNull(int columnIndex) throws SQLException { throw unsupported(); }
  public void updateObject(String columnLabel, Object x) throws SQLException { throw unsupported(); }
  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
  public void updateObject(int columnIndex, Object x) throws SQLException { throw unsupported(); }
  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported(); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported(); }
  public void updateRow() throws SQLException { throw unsupported(); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException { throw unsupported(); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported(); }
  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw unsupported(); }
  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw unsupported(); }
  public void updateShort(String columnLabel, short x) throws SQLException { throw unsupported(); }
  public void updateShort(int columnIndex, short x) throws SQLException { throw unsupported(); }
  public void updateString(String columnLabel, String x) throws SQLException { throw unsupported(); }
  public void updateString(int columnIndex, String x) throws SQLException { throw unsupported(); }
  public void updateTime(String columnLabel, Time x) throws SQLException { throw unsupported(); }
  public void updateTime(int columnIndex, Time x) throws SQLException { throw unsupported(); }
  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw unsupported(); }
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw unsupported(); }
}
