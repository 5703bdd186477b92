import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Runs one statement through the driver and prints the column names and rows, or the update count:
 * java -cp target/woocommerce-jdbc-23.0.jar examples/Query.java URL "SQL" [PARAMETER ...] [";" "SQL" [PARAMETER ...] ...]
 */
public class Query {
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: Query URL SQL [PARAMETER ...]");
      System.exit(2);
    }
    try (Connection conn = DriverManager.getConnection(args[0])) {
      // A lone ";" argument starts the next statement, run on the same connection (temp tables live there).
      int start = 1;
      for (int end = 1; end <= args.length; end++) {
        if (end == args.length || args[end].equals(";")) {
          run(conn, args[start], java.util.Arrays.copyOfRange(args, start + 1, end));
          start = end + 1;
        }
      }
    }
  }

  private static void run(Connection conn, String sql, String[] params) throws Exception {
    try (PreparedStatement stmt = conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        stmt.setString(i + 1, params[i]);
      }
      if (stmt.execute()) {
        ResultSet rs = stmt.getResultSet();
        ResultSetMetaData meta = rs.getMetaData();
        StringBuilder line = new StringBuilder();
        for (int c = 1; c <= meta.getColumnCount(); c++) {
          line.append(c > 1 ? "\t" : "").append(meta.getColumnLabel(c));
        }
        System.out.println(line);
        while (rs.next()) {
          line.setLength(0);
          for (int c = 1; c <= meta.getColumnCount(); c++) {
            line.append(c > 1 ? "\t" : "").append(rs.getString(c));
          }
          System.out.println(line);
        }
      } else {
        System.out.println("updated: " + stmt.getUpdateCount());
      }
    }
  }
}
