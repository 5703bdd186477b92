/*
 * Runs the driver end to end through DriverManager against a local TestStore. The tests cover URL
 * prefixes and parsing, refusal of unknown property names, statements, result sets and metadata,
 * unsupported calls, and date and decimal conversion. One store is shared by every test in the
 * class and started once.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.woocommerce.WooCommerceResultSetMetaData;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JdbcDriverTest {
  static TestStore store;

  @BeforeAll
  static void start() throws Exception {
    store = new TestStore();
  }

  @AfterAll
  static void stop() {
    store.stop();
  }

  /**
   * The key goes in the URL and the secret in the props, so each connection needs both sources
   * merged.
   */
  private static Connection connect() throws SQLException {
    Properties props = new Properties();
    props.setProperty("ConsumerSecret", TestStore.SECRET);
    return DriverManager.getConnection("jdbc:woocommerce:URL=" + store.url() + ";ConsumerKey=" + TestStore.KEY + ";", props);
  }

  @Test
  void driverManagerFindsTheDriverForItsPrefixesOnly() throws Exception {
    // DriverManager finds the driver through this service file, so it must name exactly the driver
    // class.
    try (InputStream in = getClass().getResourceAsStream("/META-INF/services/java.sql.Driver")) {
      assertEquals("cdata.jdbc.woocommerce.WooCommerceDriver", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
    }
    // "jdbc:woocommerce:" and "jdbc:cdata:woocommerce:" both work, in any case.
    for (String url : new String[] { "jdbc:woocommerce:URL=x;", "jdbc:cdata:woocommerce:URL=x;", "JDBC:WooCommerce:" }) {
      assertEquals("cdata.jdbc.woocommerce.WooCommerceDriver", DriverManager.getDriver(url).getClass().getName(), url);
    }
    // The other prefix is refused, as is a URL without "jdbc:". "woocommerceX" is refused as well,
    // so the source name must end at the colon.
    for (String url : new String[] { "jdbc:othersource:URL=x;", "woocommerce:URL=x;", "jdbc:woocommerceX:URL=x;" }) {
      assertThrows(SQLException.class, () -> DriverManager.getDriver(url), url);
    }
  }

  @Test
  void connectsWithUrlAndPropsAndQuotedValues() throws Exception {
    Properties props = new Properties();
    props.setProperty("Consumer Secret", TestStore.SECRET);
    props.setProperty("Other", "ignored");
    // Values may be quoted with either quote mark, a space may follow a semicolon, and a quoted
    // value keeps its own ';' and '='. "Other" from the URL wins over the props. "Consumer Secret"
    // with a space becomes "consumersecret", and "timeout" takes its default.
    String url = "jdbc:cdata:woocommerce:URL=\"" + store.url() + "\"; ConsumerKey='" + TestStore.KEY + "';Other='A=1;B=2';";
    Connection conn = DriverManager.getConnection(url, props);
    assertFalse(conn.isClosed());
    assertTrue(conn.getAutoCommit());
    CoreConnection core = ((JdbcConnection)conn).getCore();
    assertEquals(store.url(), core.getProperty("url"));
    assertEquals(TestStore.SECRET, core.getProperty("consumersecret"));
    assertEquals("A=1;B=2", core.getProperty("other"));
    assertEquals("60", core.getProperty("timeout"));
    try (ResultSet rs = conn.createStatement().executeQuery("SELECT Name FROM Products WHERE Id = 11")) {
      assertTrue(rs.next());
      assertEquals("T-Shirt", rs.getString(1));
    }
    conn.close();
    assertTrue(conn.isClosed());
    // After close, creating a statement throws instead of returning one.
    assertThrows(SQLException.class, conn::createStatement);
  }

  @Test
  void misspeltPropertyIsRefusedByName() {
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:woocommerce:URL=" + store.url() + ";ConsumerKy=k;"));
    // The error names the unknown property in lower case, whether it came from the URL or from the
    // props.
    assertTrue(e.getMessage().contains("consumerky"), e.getMessage());
    Properties props = new Properties();
    props.setProperty("PageSise", "10");
    e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:woocommerce:URL=" + store.url() + ";", props));
    assertTrue(e.getMessage().contains("pagesise"), e.getMessage());
  }

  @Test
  void statementsResultSetsAndMetadata() throws Exception {
    try (Connection conn = connect()) {
      // Column 2 has the alias "Title", so metadata reports "Name" as its column name and "Title"
      // as its label.
      PreparedStatement ps = conn.prepareStatement("SELECT Id, Name AS Title, Price, Featured, DateCreated, DateOnSaleFrom, TotalSales FROM Products WHERE Id = ?");
      ps.setInt(1, 12);
      ResultSet rs = ps.executeQuery();
      ResultSetMetaData md = rs.getMetaData();
      assertInstanceOf(WooCommerceResultSetMetaData.class, md);
      assertEquals(7, md.getColumnCount());
      assertEquals("Name", md.getColumnName(2));
      assertEquals("Title", md.getColumnLabel(2));
      assertEquals(Types.BIGINT, md.getColumnType(1));
      assertEquals("TIMESTAMP", md.getColumnTypeName(5));
      assertEquals("Products", md.getTableName(1));
      assertTrue(rs.next());
      assertEquals(12L, rs.getLong("id"));
      assertEquals(12L, rs.getObject(1));
      assertEquals("Hoodie", rs.getString("Title"));
      // findColumn resolves "name" through the column name, not just the label, and ignores case.
      assertEquals(2, rs.findColumn("name"));
      assertEquals(30.0, rs.getDouble("Price"));
      // Featured is false rather than null, so wasNull stays false. DateOnSaleFrom is null, so
      // getTimestamp returns null and wasNull turns true.
      assertFalse(rs.getBoolean(4));
      assertFalse(rs.wasNull());
      assertEquals(Timestamp.valueOf("2024-01-12 09:00:00"), rs.getTimestamp("DateCreated"));
      assertNull(rs.getTimestamp(6));
      assertTrue(rs.wasNull());
      assertEquals(1, rs.getInt(7));
      assertThrows(SQLException.class, () -> rs.getString("NoSuchColumn"));
      assertFalse(rs.next());
      rs.close();
      assertThrows(SQLException.class, rs::next);

      ps.clearParameters();
      // The id parameter is now a string, and the driver converts it to match the numeric column.
      ps.setString(1, "13");
      assertTrue(ps.execute());
      // execute returns true for a query, and the update count is -1 because no rows were changed.
      assertEquals(-1, ps.getUpdateCount());
      assertTrue(ps.getResultSet().next());
      assertEquals("Mug", ps.getResultSet().getString(2));
      ps.close();

      Statement st = conn.createStatement();
      // executeUpdate refuses a SELECT, and an unknown table's name appears in the error.
      assertThrows(SQLException.class, () -> st.executeUpdate("SELECT Id FROM Products"));
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM NoSuchTable"));
      assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
    }
  }

  @Test
  void unsupportedCallsThrowFeatureNotSupported() throws Exception {
    try (Connection conn = connect()) {
      // getMetaData and turning autocommit off are not supported, and result sets only move
      // forward. Each call throws SQLFeatureNotSupportedException naming the method.
      assertThrows(SQLFeatureNotSupportedException.class, conn::getMetaData);
      assertThrows(SQLFeatureNotSupportedException.class, () -> conn.setAutoCommit(false));
      ResultSet rs = conn.createStatement().executeQuery("SELECT Id FROM Products");
      SQLFeatureNotSupportedException e = assertThrows(SQLFeatureNotSupportedException.class, rs::previous);
      assertTrue(e.getMessage().contains("previous"), e.getMessage());
    }
  }

  @Test
  void datesAndDecimals() throws Exception {
    try (Connection conn = connect()) {
      PreparedStatement ps = conn.prepareStatement("SELECT StartDate, TotalOrders, TotalItems FROM SalesReport WHERE StartDate = ?");
      // A Date parameter matches the report row for that day, and getDate returns the same day by
      // name or by index.
      ps.setDate(1, Date.valueOf("2024-03-12"));
      ResultSet rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals(Date.valueOf("2024-03-12"), rs.getDate("StartDate"));
      assertEquals(Date.valueOf("2024-03-12"), rs.getDate(1));
      assertEquals(1, rs.getInt(2));
      assertEquals(2, rs.getInt(3));
      ps = conn.prepareStatement("SELECT Price FROM Products WHERE Id = ?");
      ps.setBigDecimal(1, new BigDecimal("13"));
      rs = ps.executeQuery();
      assertTrue(rs.next());
      // BigDecimal.equals compares scale as well, so the price must come back as "8.00" with two
      // decimals, not as 8.
      assertEquals(new BigDecimal("8.00"), rs.getBigDecimal("Price"));
    }
  }
}
