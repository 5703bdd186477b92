package IxnoRen;

import java.sql.SQLException;

public class JdbcUtil {
  /**
   * The connection-string part of a URL as the parser takes it: "" for null.
   */
  public static String resolveConnectionString(String connectionString) {
    return (connectionString == null) ? "" : connectionString;
  }

  public static SQLException createSQLException(String message) {
    return new SQLException(message);
  }
}
