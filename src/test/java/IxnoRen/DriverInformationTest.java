/*
 * Exercises the driver's static information methods and connection setup through DriverManager.
 * The tests cover property descriptions, the information table, the runtime key, log masking,
 * connection pooling and proxy routing. Several tests touch process-wide state, such as the
 * runtime key and the pool, so each one either restores that state or uses a unique connection
 * string.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.woocommerce.WooCommerceDriver;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DriverInformationTest {
  static CoreConnection core(Connection conn) throws Exception {
    // Every driver connection is a JdbcConnection, so the cast reaches the core that holds the
    // parsed properties.
    return ((JdbcConnection)conn).getCore();
  }

  @Test
  void propertyInfoMergesUrlValuesChoicesAndRequiredFlags() throws Exception {
    Properties props = new Properties();
    props.setProperty("timeout", "30");
    // The URL uses lower-case names and the props use "timeout", yet they land on "AuthScheme",
    // "URL" and "Timeout". Names are therefore matched without regard to case, from both the URL
    // and the props.
    DriverPropertyInfo[] info = new WooCommerceDriver().getPropertyInfo("jdbc:woocommerce:url=http://shop/;authscheme=Basic;", props);
    assertEquals(61, info.length);
    assertEquals("AuthScheme", info[0].name);
    assertEquals("Basic", info[0].value);
    assertEquals(4, info[0].choices.length);
    assertEquals("URL", info[1].name);
    assertEquals("http://shop/", info[1].value);
    // Entries 1 and 3 are the required ones, so a caller can read the required flag straight from
    // the result.
    assertTrue(info[1].required && info[3].required);
    assertEquals("30", Arrays.stream(info).filter(p -> p.name.equals("Timeout")).findFirst().get().value);
    info = new WooCommerceDriver().getPropertyInfo("jdbc:woocommerce:URL=http://shop/;AuthScheme=Basic;", props);
    assertEquals("Basic", info[0].value);
    assertEquals("http://shop/", info[1].value);
  }

  @Test
  void propertyTableHoldsTheDriversListAndHiddenOnesOnlyWhenAsked() throws Exception {
    // Each row is an 18-column string array. Columns 0, 3, 4, 5 and 6 mirror name, value,
    // comma-joined choices (empty when there are none), description and required flag. Column 3
    // must also match the default on a fresh connection.
    List<String[]> rows = WooCommerceDriver.getPropertyInfo("woocommerce", false);
    DriverPropertyInfo[] info = new WooCommerceDriver().getPropertyInfo("jdbc:woocommerce:", null);
    CoreConnection defaults = core(DriverManager.getConnection("jdbc:woocommerce:"));
    assertEquals(info.length, rows.size());
    for (int i = 0; i < info.length; i++) {
      String[] row = rows.get(i);
      assertEquals(18, row.length);
      assertEquals(info[i].name, row[0]);
      assertEquals(info[i].value, row[3]);
      assertEquals(defaults.getProperty(row[0]), row[3], row[0]);
      assertEquals(info[i].choices == null ? "" : String.join(",", info[i].choices), row[4]);
      assertEquals(info[i].description, row[5]);
      assertEquals(String.valueOf(info[i].required), row[6]);
    }
    List<String[]> all = WooCommerceDriver.getPropertyInfo("woocommerce", true);
    // Passing true adds 128 hidden entries to the 61 normal ones.
    assertEquals(61 + 128, all.size());
    assertTrue(all.stream().anyMatch(r -> r[0].equals("password") && r[7].equals("false")));
    // A source name the driver does not own yields an empty list rather than an error.
    assertEquals(0, WooCommerceDriver.getPropertyInfo("other", true).size());
  }

  @Test
  void informationFollowsTheTypeRules() {
    // With no type, the table has a license entry and no cache options. "SYNC" adds the cache
    // options from DriverSettings.DEFAULT and drops the license. "cloudhub" also drops the
    // license.
    Hashtable info = WooCommerceDriver.getInformation(null);
    assertEquals("23.0", info.get("Version"));
    assertEquals("WooCommerce", info.get("Datasource"));
    assertTrue(info.get("License").toString().contains("No license"));
    assertNull(info.get("PreferredCacheOptions"));
    Hashtable sync = WooCommerceDriver.getInformation("SYNC");
    assertEquals(DriverSettings.DEFAULT.get(DriverSetting.PreferredCacheOptions), sync.get("PreferredCacheOptions"));
    assertFalse(sync.get("PreferredCacheOptions").toString().isEmpty());
    assertNull(sync.get("License"));
    assertNull(WooCommerceDriver.getInformation("cloudhub").get("License"));
  }

  @Test
  void runtimeKeyIsFoundNowhereAndRefusedButSetKeysReachConnections() throws Exception {
    // The key starts empty. Once set, it is held statically and copied into every new connection
    // that gives no "RTK" of its own, while a URL value wins. checkRTK still returns false for the
    // key just set.
    assertEquals("", WooCommerceDriver.getRTK());
    WooCommerceDriver.setRTK("KEY1");
    try {
      assertEquals("KEY1", WooCommerceDriver.getRTK());
      assertFalse(WooCommerceDriver.checkRTK("KEY1"));
      assertEquals("KEY1", core(DriverManager.getConnection("jdbc:woocommerce:")).getProperty("rtk"));
      assertEquals("OWN", core(DriverManager.getConnection("jdbc:woocommerce:RTK=OWN")).getProperty("rtk"));
    } finally {
      // The key is static, so it is cleared here so that later tests in the same JVM start with an
      // empty key.
      WooCommerceDriver.setRTK(null);
    }
  }

  @Test
  void verbosityTwoLogsSuppliedPropertiesMaskedAndHiddenOnesLeftOut() throws Exception {
    // With Verbosity=2, each supplied property is logged as "Connection Property: name = value".
    // Secret values, including the key and secrets nested inside "Other", are replaced by eight
    // asterisks. Hidden properties such as "Password" do not appear at all.
    File dir = Files.createTempDirectory("w8log").toFile();
    Properties props = new Properties();
    props.setProperty("Consumer Secret", "cs-value");
    props.setProperty("Password", "pw-value");
    props.setProperty("Other", "ProxyPassword=pp-value;ResolveUrl=false");
    String log = new File(dir, "drv.log").getPath();
    DriverManager.getConnection("jdbc:woocommerce:URL=http://shop/;RTK=rtk-value;Verbosity=2;Logfile=" + log, props).close();
    // The driver does not write to the "Logfile" path as given; LogFileNamer.buildFileName gives
    // the name of the first file.
    String text = Files.readString(new File(LogFileNamer.buildFileName(log, 1)).toPath());
    assertTrue(text.contains("Connection Property: url = http://shop/"), text);
    assertTrue(text.contains("Connection Property: consumersecret = ********"), text);
    assertTrue(text.contains("Connection Property: rtk = ********"), text);
    assertTrue(text.contains("ResolveUrl=false") && text.contains("ProxyPassword=********"), text);
    assertFalse(text.contains("-value") || text.contains("password ="), text);

    String quiet = new File(dir, "quiet.log").getPath();
    DriverManager.getConnection("jdbc:woocommerce:URL=http://shop/;Logfile=" + quiet + ";Verbosity=1", props).close();
    File quietFile = new File(LogFileNamer.buildFileName(quiet, 1));
    // At Verbosity=1 the file may not exist at all, so the check passes either when there is no
    // file or when the file has no property lines.
    assertFalse(quietFile.exists() && Files.readString(quietFile.toPath()).contains("Connection Property"));
  }

  @Test
  void pooledCoreIsReusedWithoutReadingPropsAgain() throws Exception {
    // The time suffix makes the connection string unique, so a pool entry left by an earlier test
    // cannot match.
    String cs = "URL=http://pool-" + System.nanoTime() + "/;";
    Properties props = new Properties();
    props.setProperty("UseConnectionPooling", "true");
    props.setProperty("ConsumerSecret", "first");
    Connection first = DriverManager.getConnection("jdbc:woocommerce:" + cs, props);
    CoreConnection core = core(first);
    // The pool is keyed by the URL's connection string alone, without the props.
    assertNotNull(ConnectionManager.getInstance().findPooled(cs));
    first.createStatement().executeUpdate("INSERT INTO ProductTags#TEMP (Name) VALUES ('Linen')");
    first.close();
    Properties unread = new Properties();
    unread.setProperty("NoSuchProperty", "x");
    // These props hold a name the driver would normally refuse. Getting a connection still works,
    // which shows that a pooled core is returned without parsing props.
    Connection second = DriverManager.getConnection("jdbc:woocommerce:" + cs, unread);
    assertSame(core, core(second));
    // The temp table filled through the first connection is empty here, so temp data does not
    // survive the return to the pool.
    assertFalse(second.createStatement().executeQuery("SELECT * FROM ProductTags#TEMP").next());
    Connection third = DriverManager.getConnection("jdbc:woocommerce:" + cs, unread);
    // The second connection still holds the pooled core, so a new core is built. It carries
    // "first" as its secret, which came from the pool entry's settings rather than from the props
    // given.
    assertNotSame(core, core(third));
    assertEquals("first", core(third).getProperty("consumersecret"));
    assertNull(ConnectionManager.getInstance().findPooled("URL=http://unpooled/;"));
  }

  @Test
  void proxySettingsCarryTheRequestThroughTheProxy() throws Exception {
    List<String> seen = new ArrayList<String>();
    // The proxy listens on a free local port and answers every request with an empty JSON array,
    // which the driver reads as no rows. The ".invalid" host never resolves, so a request can only
    // succeed by going through the proxy.
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", ex -> {
      seen.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Proxy-Authorization"));
      ex.sendResponseHeaders(200, 2);
      ex.getResponseBody().write("[]".getBytes());
      ex.close();
    });
    proxy.start();
    try (Connection conn = DriverManager.getConnection("jdbc:woocommerce:URL=http://shop.invalid/;ConsumerKey=k;ConsumerSecret=s;Other=ResolveUrl=false;"
        + "ProxyServer=127.0.0.1;ProxyPort=" + proxy.getAddress().getPort() + ";ProxyUser=pu;ProxyPassword=pp")) {
      assertFalse(conn.createStatement().executeQuery("SELECT Id FROM Products").next());
    } finally {
      proxy.stop(0);
    }
    // The proxy receives the absolute URL with the default port 80 written out. It also receives
    // Basic proxy credentials built from ProxyUser and ProxyPassword.
    assertTrue(seen.get(0).startsWith("http://shop.invalid:80/wc/v3/products?"), seen.toString());
    assertTrue(seen.get(0).endsWith(" Basic " + Base64.getEncoder().encodeToString("pu:pp".getBytes())), seen.toString());
  }
}
