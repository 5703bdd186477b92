/*
 * Runs stored procedures and system tables through one JDBC connection to a TestStore, opened with
 * consumer key and secret and shared by all tests. rows turns a result into "|"-joined lines, and
 * query binds parameters with setObject before running. Tests that check the store's traffic call
 * store.requests() first, because the later check relies on seeing only this statement's requests.
 * Procedures are checked for their answer and the HTTP request they cause; system tables for how
 * they list tables, columns, indexes and data.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Stored procedures and system tables through JDBC against the stand-in store.
 */
class ProcedureTest
{
  /**
   * start appends the store's address after "URL=", then the secret.
   */
  private static final String URL = "jdbc:woocommerce:ConsumerKey=" + TestStore.KEY + ";URL=";
  private static TestStore store;
  private static Connection conn;

  @BeforeAll
  static void start() throws Exception
  {
    store = new TestStore();
    conn = DriverManager.getConnection(URL + store.url() + ";ConsumerSecret=" + TestStore.SECRET + ";");
  }

  @AfterAll
  static void stop() throws Exception
  {
    conn.close();
    store.stop();
  }

  /** The rows, each as its values joined by "|". */
  private static List<String> rows(ResultSet rs) throws SQLException
  {
    List<String> rows = new ArrayList<String>();
    while (rs.next())
    {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        // A null value appends as "null", so an empty column still keeps its place in the line.
        row.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  private static List<String> query(String sql, Object... params) throws SQLException
  {
    PreparedStatement statement = conn.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      statement.setObject(i + 1, params[i]);
    }
    return rows(statement.executeQuery());
  }

  @Test
  void runSystemStatusToolAnswersItsOutputs() throws Exception
  {
    // Called only to empty the log, so the check below sees just this procedure's requests.
    store.requests();
    PreparedStatement statement = conn.prepareStatement("EXEC RunSystemStatusTool Id = ?");
    statement.setString(1, "clear_transients");
    ResultSet rs = statement.executeQuery();
    // Procedure results come as their own result set type, with one column named Success.
    assertEquals("WooCommerceSPResultSet", rs.getClass().getSimpleName());
    assertEquals("Success", rs.getMetaData().getColumnName(1));
    assertEquals(List.of("true"), rows(rs));
    // The tool id becomes the last path segment of a PUT.
    assertTrue(store.requests().stream().anyMatch(r -> r.startsWith("PUT /wp-json/wc/v3/system_status/tools/clear_transients?")));
    // EXECUTE works like EXEC, and an inline quoted value like a bound one; execute() returns true
    // because the procedure gives a result set.
    PreparedStatement again = conn.prepareStatement("EXECUTE RunSystemStatusTool Id = 'recount_terms'");
    assertTrue(again.execute());
    assertEquals(List.of("true"), rows(again.getResultSet()));
  }

  @Test
  void updateShippingZoneLocationsTakesJsonOrATempTable() throws Exception
  {
    // Locations can be a JSON array passed as text.
    query("EXEC UpdateShippingZoneLocations ZoneId = 2, Locations = ?", "[{\"code\":\"DE\",\"type\":\"country\"}]");
    assertEquals(List.of("DE|country|2"), query("SELECT * FROM ShippingLocations WHERE ZoneId = 2"));
    Statement statement = conn.createStatement();
    // Locations can also name a #TEMP table filled by INSERTs on the same connection.
    statement.executeUpdate("INSERT INTO ShippingLocations#TEMP (Code, Type) VALUES ('FR', 'country')");
    statement.executeUpdate("INSERT INTO ShippingLocations#TEMP (Code, Type) VALUES ('EU', 'continent')");
    assertEquals(List.of("true"), rows(statement.executeQuery("EXEC UpdateShippingZoneLocations ZoneId = 2, Locations = 'ShippingLocations#TEMP'")));
    // The second call replaces the zone's locations: DE is gone, and FR and EU come in insert
    // order.
    assertEquals(List.of("FR|country|2", "EU|continent|2"), query("SELECT * FROM ShippingLocations WHERE ZoneId = 2"));
  }

  @Test
  void aRequiredInputOrAnUnknownProcedureIsRefused()
  {
    // The message names both the missing input and the procedure.
    SQLException e = assertThrows(SQLException.class, () -> query("EXEC UpdateShippingZoneLocations Locations = '[]'"));
    assertTrue(e.getMessage().contains("ZoneId of UpdateShippingZoneLocations is required"), e.getMessage());
    e = assertThrows(SQLException.class, () -> query("EXEC NoSuchProcedure Id = 1"));
    assertTrue(e.getMessage().contains("NoSuchProcedure"), e.getMessage());
  }

  @Test
  void systemTablesDescribeTheSchema() throws Exception
  {
    List<String> tables = query("SELECT TableName FROM sys_tables");
    assertTrue(tables.contains("Orders") && tables.contains("sys_tables"), tables.toString());
    // Procedures and these other system names are kept out of the listing, though sys_tables lists
    // itself.
    assertFalse(tables.contains("RunSystemStatusTool") || tables.contains("SYS_ACTIVATELICENSE") || tables.contains("sys_extensionColumns"));
    // The Coupons Id column is a read-only key of type long.
    assertEquals("Id|true|long|true", query("SELECT ColumnName, IsKey, SystemDataType, IsReadOnly FROM sys_tablecolumns WHERE TableName = ?", "Coupons").get(0));
    assertEquals(List.of("Orders|Id|true"), query("SELECT TableName, ColumnName, IsPrimary FROM sys_indexes WHERE TableName = 'Orders'"));
    // sys_data reads the table named by its Table condition and applies the further conditions as
    // a query on Orders would.
    assertEquals(List.of("102|processing"), query("SELECT Id, Status FROM sys_data WHERE Table = 'Orders' AND Status = ?", "processing"));
  }

  @Test
  void systemTablesTakeLimitAndOffset() throws Exception
  {
    // LIMIT 2 OFFSET 1 gives the second and third rows of the full listing, as subList(1, 3) does.
    assertEquals(query("SELECT TableName FROM sys_tables").subList(1, 3), query("SELECT TableName FROM sys_tables LIMIT 2 OFFSET 1"));
  }

  @Test
  void sysConnectTestsTheCredentials() throws Exception
  {
    store.requests();
    // sys_connect answers one row and reaches the API with a GET, which is how it tests the
    // credentials.
    assertEquals(1, query("SELECT * FROM sys_connect").size());
    assertTrue(store.requests().stream().anyMatch(r -> r.startsWith("GET /wp-json/wc/v3/")));
    try (Connection wrong = DriverManager.getConnection(URL + store.url() + ";ConsumerSecret=wrong;AuthScheme=Basic;"))
    {
      SQLException e = assertThrows(SQLException.class, () -> wrong.createStatement().executeQuery("SELECT * FROM sys_connect"));
      // With a wrong secret under Basic, the store's own message becomes the SQLException message.
      assertEquals("Consumer secret is invalid.", e.getMessage());
    }
  }

  @Test
  void clearMetadataCacheAnswersAndLicencesAreRefused() throws Exception
  {
    conn.createStatement().execute("EXEC sys_clearmetadatacache");
    assertEquals(List.of("102|processing"), query("SELECT Id, Status FROM Orders WHERE Status = 'processing'"));
    // A name unique to this run, so the file cannot exist before the calls.
    File file = new File(System.getProperty("java.io.tmpdir"), "licence-" + System.nanoTime());
    for (String sql : new String[] { "EXEC sys_activatelicense ProductKey = 'ABCD-1234', FileLocation = ?",
            "EXEC sys_installtriallicense Name = 'n', Email = 'n@example.com', FileLocation = ?" })
    {
      SQLException e = assertThrows(SQLException.class, () -> query(sql, file.getPath()));
      assertTrue(e.getMessage().contains("No licence can be installed"), e.getMessage());
    }
    // Neither refused call leaves a licence file behind.
    assertFalse(file.exists());
  }
}
