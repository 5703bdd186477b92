/*
 * Shows what each SELECT turns into on the wire. connect opens a connection with extra settings,
 * ids runs a statement after emptying the store's request log and returns the first column, and
 * gets returns the GET lines the store saw, with the OAuth parameters cut off. Comparing the two
 * shows which conditions, sorts, page sizes and parent lookups become part of the request.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The REST layer against the stand-in store: what each statement sends to the API and reads back.
 */
class RestLayerTest
{
  private static TestStore store;

  @BeforeAll
  static void start()
    throws Exception
  {
    store = new TestStore();
  }

  @AfterAll
  static void stop()
  {
    store.stop();
  }

  /** A JDBC connection to the store with its key and secret and the given "Name=value;" settings. */
  private static Connection connect(String settings)
    throws SQLException
  {
    // The settings follow the store's own URL settings; the empty Properties adds nothing.
    return DriverManager.getConnection(store.jdbcUrl() + settings, new Properties());
  }

  /** The first column of the rows as text. */
  private static List<String> ids(Connection conn, String sql, Object... params)
    throws Exception
  {
    store.requests();
    PreparedStatement statement = conn.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      statement.setObject(i + 1, params[i]);
    }
    List<String> ids = new ArrayList<>();
    ResultSet rs = statement.executeQuery();
    while (rs.next()) {
      ids.add(rs.getString(1));
    }
    return ids;
  }

  /** The GET lines the store saw, without the OAuth parameters. */
  private static List<String> gets()
    throws Exception
  {
    List<String> lines = new ArrayList<>();
    for (String line : store.requests()) {
      if (line.startsWith("GET ")) {
        // The OAuth parameters come last in the query, as the credentials test shows, so cutting
        // from the first of them to the end leaves path and filters.
        lines.add(line.replaceAll("[?&]oauth_consumer_key.*", ""));
      }
    }
    return lines;
  }

  @Test
  void filtersAndSortGoToTheApi()
    throws Exception
  {
    Connection conn = connect("");
    assertEquals(List.of("101"), ids(conn, "SELECT Id FROM Orders WHERE Id = 101"));
    // An equality on Id becomes the item's own path, not a filter.
    assertEquals(List.of("GET /wp-json/wc/v3/orders/101"), gets());
    assertEquals(List.of("11", "13"), ids(conn, "SELECT Id FROM Products WHERE Id IN (11, 13)"));
    // Query parameters come in name order; the IN list is joined by commas, encoded as %2C.
    assertEquals(List.of("GET /wp-json/wc/v3/products?include=11%2C13&per_page=100"), gets());
    assertEquals(List.of("102"), ids(conn, "SELECT Id FROM Orders WHERE Status = ?", "processing"));
    assertEquals(List.of("GET /wp-json/wc/v3/orders?per_page=100&status=processing"), gets());
    assertEquals(List.of("11"), ids(conn, "SELECT Id FROM Products WHERE Price >= 10 AND Price < 25"));
    // The strict < 25 is sent as max_price=24.99, while >= 10 goes as min_price=10 unchanged.
    assertEquals(List.of("GET /wp-json/wc/v3/products?max_price=24.99&min_price=10&per_page=100"), gets());
    // The rows keep the order the API answered in.
    assertEquals(List.of("11", "14", "13", "12"), ids(conn, "SELECT Id FROM Products ORDER BY Slug DESC"));
    assertEquals(List.of("GET /wp-json/wc/v3/products?order=desc&orderby=slug&per_page=100"), gets());
  }

  @Test
  void pagesAreReadUntilAShortPage()
    throws Exception
  {
    Connection conn = connect("Pagesize=2;");
    // Four products at two per page take three requests: two full pages, then an empty short page
    // that ends the reading.
    assertEquals(List.of("11", "12", "13", "14"), ids(conn, "SELECT Id FROM Products"));
    assertEquals(List.of("GET /wp-json/wc/v3/products?per_page=2", "GET /wp-json/wc/v3/products?offset=2&per_page=2",
      "GET /wp-json/wc/v3/products?offset=4&per_page=2"), gets());
    // Reading starts at offset 1; the page at offset 3 holds only product 14, a short page, so
    // reading stops with three rows.
    assertEquals(List.of("12", "13", "14"), ids(conn, "SELECT Id FROM Products LIMIT 3 OFFSET 1"));
    assertEquals(List.of("GET /wp-json/wc/v3/products?offset=1&per_page=2", "GET /wp-json/wc/v3/products?offset=3&per_page=2"), gets());
  }

  @Test
  void childTablesWalkTheirParents()
    throws Exception
  {
    Connection conn = connect("");
    // Notes are read per order: first all orders, then each order's notes.
    assertEquals(List.of("51", "52", "53"), ids(conn, "SELECT Id FROM OrderNotes"));
    assertEquals(List.of("GET /wp-json/wc/v3/orders?per_page=100", "GET /wp-json/wc/v3/orders/101/notes", "GET /wp-json/wc/v3/orders/102/notes",
      "GET /wp-json/wc/v3/orders/103/notes", "GET /wp-json/wc/v3/orders/104/notes"), gets());
    // With OrderId fixed, only that order's notes are read.
    assertEquals(List.of("53"), ids(conn, "SELECT Id FROM OrderNotes WHERE OrderId = 102"));
    assertEquals(List.of("GET /wp-json/wc/v3/orders/102/notes"), gets());
    // States cannot be read without a Country condition, and the error names it.
    SQLException e = assertThrows(SQLException.class, () -> ids(conn, "SELECT * FROM States"));
    assertTrue(e.getMessage().contains("Country"), e.getMessage());
  }

  @Test
  void basicAndOAuthCredentials()
    throws Exception
  {
    assertEquals(2, ids(connect("AuthScheme=Basic;"), "SELECT Id FROM Coupons").size());
    List<String> lines = store.requests();
    // The first request is HEAD /; the Coupons GET that follows carries no oauth_ parameter.
    assertEquals("HEAD /", lines.get(0));
    assertFalse(lines.get(1).contains("oauth_"), lines.get(1));
    assertEquals(2, ids(connect(""), "SELECT Id FROM Coupons").size());
    // Without AuthScheme, OAuth 1.0 parameters signed with HMAC-SHA256 are added to the query,
    // signature last.
    assertTrue(store.requests().get(1).matches("GET /wp-json/wc/v3/coupons\\?per_page=100&oauth_consumer_key=" + TestStore.KEY
      + "&oauth_nonce=\\w+&oauth_signature_method=HMAC-SHA256&oauth_timestamp=\\d+&oauth_version=1.0&oauth_signature=\\S+"));
  }

  @Test
  void aWrongSecretEndsInTheStoresMessage()
    throws Exception
  {
    // The two schemes fail differently: Basic passes on the store's message about the secret,
    // OAuth the signature mismatch.
    SQLException basic = assertThrows(SQLException.class, () -> ids(connect("ConsumerSecret=wrong;AuthScheme=Basic;"), "SELECT Id FROM Coupons"));
    assertEquals("Consumer secret is invalid.", basic.getMessage());
    SQLException oauth = assertThrows(SQLException.class, () -> ids(connect("ConsumerSecret=wrong;"), "SELECT Id FROM Coupons"));
    assertEquals("Invalid signature - provided signature does not match.", oauth.getMessage());
  }
}
