/*
 * Drives HttpComponent against local HttpServer instances and checks what reaches the wire and
 * what the component reports back. The tests cover query, headers, Basic and Digest auth, POST
 * bodies, error statuses, proxy routing and a refused connection. Each server writes what it
 * receives into "seen". A proxy listener writes each callback name into "events", so the tests can
 * check both the request and the order of events.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HttpComponentTest
{
  /**
   * Servers are started per test and stopped after each test, so ports are not held between tests.
   */
  private final List<HttpServer> servers = new ArrayList<>();
  /**
   * The handler runs on a server thread, hence the concurrent map.
   */
  private final Map<String, String> seen = new ConcurrentHashMap<>();
  private final List<String> events = new ArrayList<>();

  /** Starts a server on 127.0.0.1 that records the request and answers with the given status and body. */
  private int serve(int status, String body)
    throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", (HttpExchange ex) -> {
      seen.put("method", ex.getRequestMethod());
      seen.put("uri", ex.getRequestURI().toString());
      // Header names are lower-cased so assertions do not depend on how the server spells them;
      // only the first value of each header is kept.
      ex.getRequestHeaders().forEach((k, v) -> seen.put(k.toLowerCase(), v.get(0)));
      seen.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("X-Reply", "yes");
      // The length is given up front, so the reply is sent with a fixed Content-Length.
      ex.sendResponseHeaders(status, bytes.length);
      ex.getResponseBody().write(bytes);
      ex.close();
    });
    server.start();
    servers.add(server);
    return server.getAddress().getPort();
  }

  private HttpComponent component(int port)
  {
    HttpComponentListener listener = (HttpComponentListener)java.lang.reflect.Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] {HttpComponentListener.class},
      (proxy, method, args) -> { events.add(method.getName()); return null; });
    HttpComponent http = new HttpComponent(listener);
    // The component starts with no host or port, so both point at the local test server.
    http.setHost("127.0.0.1");
    http.setPort(port);
    return http;
  }

  private static String basic(String credentials)
  {
    return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
  }

  private static String md5(String text)
  {
    try
    {
      // The hex is lower case, which is the form Digest hashes are compared in.
      return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
    catch (NoSuchAlgorithmException e)
    {
      // Every Java platform must provide MD5, so this exception is not expected.
      throw new IllegalStateException(e);
    }
  }

  @AfterEach
  void stop()
  {
    servers.forEach(s -> s.stop(0));
  }

  @Test
  void getSendsQueryHeadersAndBasicAuth()
    throws IOException
  {
    HttpComponent http = component(serve(200, "[{\"id\":1}]"));
    http.setTarget("/wp-json/wc/v3/products");
    http.setQuery("per_page=2&page=1");
    http.setUser("ck");
    http.setPassword("cs");
    http.setAccept("application/json");
    http.setUserAgent("test-agent");
    // Several headers go in one string separated by CRLF; "x-two" arriving shows that the lines
    // after the first are sent too.
    http.setHeader("X-One: 1\r\nX-Two: 2");
    http.flush();

    assertEquals("GET", seen.get("method"));
    assertEquals("/wp-json/wc/v3/products?per_page=2&page=1", seen.get("uri"));
    assertEquals(basic("ck:cs"), seen.get("authorization"));
    assertEquals("application/json", seen.get("accept"));
    assertEquals("test-agent", seen.get("user-agent"));
    assertEquals("2", seen.get("x-two"));
    // Here getResultCount returns the HTTP status code.
    assertEquals(200, http.getResultCount());
    assertEquals("[{\"id\":1}]", http.getResponseText());
    assertEquals("", http.getErrorText());
    int reply = -1;
    for (int i = 0; i < http.getHeaderCount(); i++) {
      if (http.getHeaderName(i).equalsIgnoreCase("X-Reply")) {
        reply = i;
      }
    }
    assertEquals("yes", http.getHeaderValue(reply));
    // distinct() keeps the first occurrence of each name, so this checks the order in which each
    // callback first fires even if some fire several times. onConnectionStatus also comes last,
    // after the disconnect.
    assertEquals(List.of("onConnected", "onConnectionStatus", "onHeader", "onIndexedHeader", "onStartTransfer", "onTransfer",
      "onEndTransfer", "onDisconnected"), events.stream().distinct().toList());
    assertEquals("onConnectionStatus", events.get(events.size() - 1));
  }

  @Test
  void digestAnswersTheChallenge()
    throws IOException
  {
    // RFC 7616 with MD5 and qop=auth: user ck, password cs, realm shop
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", (HttpExchange ex) -> {
      Map<String, String> p = new HashMap<>();
      // The pattern takes key=value pairs with optional quotes out of the Authorization header.
      // When the header is missing, String.valueOf gives "null", which matches nothing, so the
      // request is refused.
      Matcher m = Pattern.compile("(\\w+)=\"?([^\",]*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
      while (m.find()) {
        p.put(m.group(1), m.group(2));
      }
      String ha2 = md5(ex.getRequestMethod() + ":" + ex.getRequestURI());
      // The check computes HA1 = md5(user:realm:password) and HA2 = md5(method:uri). The response
      // must equal md5(HA1:nonce:nc:cnonce:auth:HA2). Because the URI includes "?x=1", the client
      // must hash the full request target. The first request has no credentials and gets the
      // challenge, so flush has to retry once with the answer.
      boolean ok = md5(md5("ck:shop:cs") + ":n0nce:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2).equals(p.get("response"));
      if (!ok) {
        ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"shop\", qop=\"auth\", nonce=\"n0nce\", algorithm=MD5");
      }
      // A length of -1 means the reply has no body.
      ex.sendResponseHeaders(ok ? 200 : 401, -1);
      ex.close();
    });
    server.start();
    servers.add(server);
    HttpComponent http = component(server.getAddress().getPort());
    http.setTarget("/wp-json/wc/v3?x=1");
    http.setAuthType("DIGEST");
    http.setUser("ck");
    http.setPassword("cs");
    http.flush();
    assertEquals(200, http.getResultCount());

    http.setPassword("wrong");
    http.flush();
    // With the wrong password the retried request is refused as well, so flush ends on 401 without
    // throwing.
    assertEquals(401, http.getResultCount());
  }

  @Test
  void postErrorStatusKeepsBodyAndStatusLine()
    throws IOException
  {
    HttpComponent http = component(serve(400, "{\"code\":\"invalid\"}"));
    http.setTarget("/wp-json/wc/v3/orders");
    // Request type 1 sends POST, as the recorded method shows.
    http.setRequestType(1);
    http.setContentType("application/json");
    http.setRequestBody("{\"status\":\"x\"}".getBytes(StandardCharsets.UTF_8));
    http.flush();

    assertEquals("POST", seen.get("method"));
    assertEquals("{\"status\":\"x\"}", seen.get("body"));
    assertEquals("application/json", seen.get("content-type"));
    assertEquals(400, http.getResultCount());
    assertEquals("{\"code\":\"invalid\"}", http.getResponseText());
    // For a non-2xx status the error text is the full status line, while the body stays readable;
    // after a 200 the error text is empty.
    assertEquals("HTTP/1.1 400 Bad Request", http.getErrorText());
    assertEquals("onError", events.get(events.size() - 1));
  }

  @Test
  void proxySettingsReachTheProxy()
    throws IOException
  {
    int origin = serve(200, "direct");
    // Both servers write to the same "seen" map. The absolute-form URI shows the request went to
    // the proxy, and "via proxy" shows the reply came from it.
    int proxyPort = serve(200, "via proxy");
    HttpComponent http = component(origin);
    http.setTarget("/wp-json/wc/v3");
    http.setProxyEnabled(true);
    http.setProxyHost("127.0.0.1");
    http.setProxyPort(proxyPort);
    http.setProxyUser("pu");
    http.setProxyPassword("pp");
    http.flush();

    assertEquals("http://127.0.0.1:" + origin + "/wp-json/wc/v3", seen.get("uri"));
    assertEquals(basic("pu:pp"), seen.get("proxy-authorization"));
    assertEquals("via proxy", http.getResponseText());
  }

  @Test
  void configReadsWhatTheConstructorAndASetSet()
  {
    // This constructor takes no listener. resolveName follows the same pattern as the adapters: a
    // bare name reads a default, and "Name=value" sets the value and returns an empty string.
    HttpComponent http = new HttpComponent();
    assertEquals("60", http.resolveName("Timeout"));
    assertEquals("", http.resolveName("Domain=corp"));
    assertEquals("corp", http.resolveName("Domain"));
  }

  @Test
  void failedConnectionThrows()
    throws IOException
  {
    int port;
    // The socket is bound only to get a free port and is closed at once, so nothing listens there
    // and the connection is refused.
    try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
    {
      port = socket.getLocalPort();
    }
    HttpComponent http = component(port);
    http.setRetries(1);
    assertThrows(ComponentRuntimeException.class, http::flush);
    // A refused connection fires only onError, with none of the connect or transfer events.
    assertEquals(List.of("onError"), events);
  }
}
