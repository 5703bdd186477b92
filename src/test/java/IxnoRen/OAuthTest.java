/*
 * Drives the OAuth procedures through JDBC against a TestStore server. GetOAuthAuthorizationURL
 * gives an authorize address, follow plays the browser by reading the store's redirect, and code
 * pulls the verifier out of it. GetOAuthAccessToken or RefreshOAuthAccessToken then turns that
 * into access token, refresh token and lifetime, which a connection uses with AuthScheme=OAuth.
 * One store serves the whole class, while exec opens a fresh connection for every statement.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OAuth procedures against the stand-in store's sign-in, the test acting as the browser, and
 * a connection with AuthScheme=OAuth.
 */
class OAuthTest
{
  /**
   * The web-flow tests only compare redirects against this address; it is never requested.
   */
  private static final String CALLBACK = "http://127.0.0.1:9/callback";
  private static TestStore store;
  private static String client;

  @BeforeAll
  static void start() throws Exception
  {
    // Set before the store and any connection exist, so AWT is headless for the whole class.
    System.setProperty("java.awt.headless", "true");
    store = new TestStore();
    // Each setting ends in ";", so exec can append further settings straight after.
    client = "jdbc:woocommerce:URL=" + store.url() + ";OAuthClientId=standin-client;OAuthClientSecret=standin-client-secret;";
  }

  @AfterAll
  static void stop()
  {
    store.stop();
  }

  /** The first row of the procedure's answer, its values joined by "|". */
  private static String exec(String settings, String sql, String... params) throws SQLException
  {
    // A new connection per call, closed by try-with-resources even when an assertion below fails.
    try (Connection conn = DriverManager.getConnection(client + settings))
    {
      PreparedStatement statement = conn.prepareStatement(sql);
      for (int i = 0; i < params.length; i++) {
        statement.setString(i + 1, params[i]);
      }
      ResultSet rs = statement.executeQuery();
      // A procedure answering no row fails the test here instead of giving an empty string.
      assertTrue(rs.next());
      StringBuilder row = new StringBuilder(rs.getString(1));
      for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
        row.append('|').append(rs.getString(i));
      }
      return row.toString();
    }
  }

  /** What a browser does with the authorize address: the store's redirect, as a URL. */
  private static String follow(String address) throws Exception
  {
    HttpURLConnection http = (HttpURLConnection)new URL(address).openConnection();
    // The redirect is read, not followed, so the test sees the 302 and its Location; following it
    // would try to reach the callback address.
    http.setInstanceFollowRedirects(false);
    assertEquals(302, http.getResponseCode());
    return http.getHeaderField("Location");
  }

  private static String code(String redirect)
  {
    // Takes the code value after "?" or "&", up to the next "&" or the end.
    Matcher m = Pattern.compile("[?&]code=([^&]+)").matcher(redirect);
    assertTrue(m.find(), redirect);
    return m.group(1);
  }

  @Test
  void authorizationUrlNamesClientCallbackScopeAndState() throws Exception
  {
    String url = exec("", "EXEC GetOAuthAuthorizationURL CallbackUrl = ?, Scope = ?, State = ?", CALLBACK, "read_write", "s1");
    // Parameters come url-encoded in name order, the callback's ":" and "/" as %3A and %2F.
    assertEquals(store.url() + "oauth/authorize?client_id=standin-client&redirect_uri=http%3A%2F%2F127.0.0.1%3A9%2Fcallback"
            + "&response_type=code&scope=read_write&state=s1", url);
    assertTrue(follow(url).startsWith(CALLBACK + "?code="));
  }

  @Test
  void webTokenReadsTablesAndAWrongTokenIsRefused() throws Exception
  {
    String url = exec("", "EXEC GetOAuthAuthorizationURL CallbackUrl = ?", CALLBACK);
    // The answer's columns are access token, refresh token and lifetime in seconds, so token[2] is
    // "3600".
    String[] token = exec("", "EXEC GetOAuthAccessToken AuthMode = 'WEB', Verifier = ?, CallbackUrl = ?", code(follow(url)), CALLBACK).split("\\|");
    assertEquals("3600", token[2]);
    assertEquals("102", exec("AuthScheme=OAuth;OAuthAccessToken=" + token[0] + ";", "SELECT Id FROM Orders WHERE Status = 'processing'"));
    SQLException e = assertThrows(SQLException.class, () -> exec("AuthScheme=OAuth;OAuthAccessToken=wrong;", "SELECT Id FROM Orders"));
    assertEquals("The access token is invalid or has expired.", e.getMessage());
  }

  @Test
  void appFlowWaitsOnTheCallbackPortForTheBrowser() throws Exception
  {
    int port;
    // Binding port 0 gets a free port; the socket is closed at once so the driver can listen
    // there.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The driver prints the authorize address, and capturing standard output is how the test finds
    // it.
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try
    {
      // Runs apart from the test thread because the call blocks until the browser reaches the
      // callback port, which this thread does below.
      CompletableFuture<String> token = CompletableFuture.supplyAsync(() -> {
        try {
          return exec("CallbackURL=http://127.0.0.1:" + port + "/;", "EXEC GetOAuthAccessToken State = 'app'");
        }
        catch (SQLException e) {
          throw new RuntimeException(e);
        }
      });
      Matcher m = Pattern.compile("http\\S*/oauth/authorize\\S*").matcher("");
      // Re-scans all captured output on each pass, up to 100 passes 100 ms apart, about ten
      // seconds; if nothing matched, m.group below throws and the test fails.
      for (int i = 0; i < 100 && !m.reset(printed.toString(StandardCharsets.UTF_8)).find(); i++) {
        Thread.sleep(100);
      }
      String redirect = follow(m.group());
      // The redirect targets the driver's callback port and carries the State value through.
      assertTrue(redirect.startsWith("http://127.0.0.1:" + port + "/?code=") && redirect.endsWith("&state=app"), redirect);
      HttpURLConnection callback = (HttpURLConnection)new URL(redirect).openConnection();
      // Requesting the redirect is the browser's arrival: the driver answers 200 and its token
      // call can finish.
      assertEquals(200, callback.getResponseCode());
      assertEquals(3, token.get().split("\\|").length);
    }
    finally
    {
      // Restored in finally so later output reaches the real stream even when an assertion failed.
      System.setOut(out);
    }
  }

  @Test
  void refreshGivesANewTokenOnce() throws Exception
  {
    String url = exec("", "EXEC GetOAuthAuthorizationURL CallbackUrl = ?", CALLBACK);
    String refresh = exec("", "EXEC GetOAuthAccessToken AuthMode = 'WEB', Verifier = ?, CallbackUrl = ?", code(follow(url)), CALLBACK).split("\\|")[1];
    // A refresh token works once: it yields a working access token, and reusing it is refused.
    String[] token = exec("", "EXEC RefreshOAuthAccessToken OAuthRefreshToken = ?", refresh).split("\\|");
    assertEquals("102", exec("AuthScheme=OAuth;OAuthAccessToken=" + token[0] + ";", "SELECT Id FROM Orders WHERE Status = 'processing'"));
    SQLException e = assertThrows(SQLException.class, () -> exec("", "EXEC RefreshOAuthAccessToken OAuthRefreshToken = ?", refresh));
    assertEquals("The refresh token is invalid.", e.getMessage());
  }
}
