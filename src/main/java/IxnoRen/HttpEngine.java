/*
 * Builds one HTTP request from fields set through its setters and sends it with flush, which keeps
 * the status, headers, body bytes, charset, file name, redirect target and error text until the
 * next flush or reset. flush first clears the last answer, builds the URL from host, port, target
 * and query, opens the connection through connect and open with retries, writes the body when
 * output is on, then reads headers and body, reporting each step to the events object. Request
 * fields persist across calls; reset clears only the per-request ones, so host, user, timeouts,
 * proxy and auth settings carry over.
 */
package IxnoRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends one HTTP request through HttpURLConnection (flush) and keeps its answer for HttpComponent.
 * HTTP error statuses are answers; only a failed connection throws.
 */
class HttpEngine
{
  /**
   * Indexed by mode: setMode accepts 0 to 6, and 0, the default, is GET.
   */
  static final String[] VERBS = {"GET", "POST", "PUT", "DELETE", "HEAD", "PATCH", "OPTIONS"};
  /**
   * Takes the charset parameter of a Content-Type value, quoted or not, up to a quote, semicolon
   * or whitespace: text/html; charset="utf-8" yields utf-8.
   */
  private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
  /**
   * Takes the filename parameter of Content-Disposition up to a quote or semicolon; find trims
   * what it captures.
   */
  private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);
  
  boolean initializing;
  /**
   * Receives every callback of flush; stored as given, so flush needs a non-null one.
   */
  private final HttpEngineEvents events;
  private final HttpProxySettings proxy = new HttpProxySettings();
  /**
   * Only type and domain are read, in open: type 0 gives Basic, types 1, 4 and 5 an Authenticator,
   * types 2 and 3 set no credentials.
   */
  private final HttpAuthSettings auth = new HttpAuthSettings();
  /**
   * Sent only when the connection goes through the proxy.
   */
  private final List<HeaderEntry> proxyHeaders = new ArrayList<>();
  
  // The request
  private String host = "";
  /**
   * 0 leaves the port out of the URL, so the scheme's default port applies.
   */
  private int port;
  private boolean secure;
  private String target = "";
  private String query = "";
  /**
   * Index into VERBS, kept in range by setMode.
   */
  private int mode;
  private String user = "";
  private String password = "";
  private String domain = "";
  private String contentType = "";
  private String accept = "";
  private String userAgent = "";
  private String charset = "";
  private String otherHeaders = "";
  private String header = "";
  private byte[] requestBody = new byte[0];
  /**
   * In seconds; open multiplies by 1000 for both connect and read timeouts, and 0 means
   * HttpURLConnection waits without limit.
   */
  private int timeout;
  private boolean followRedirects;
  /**
   * Extra attempts after the first one in connect: 2 allows three attempts.
   */
  private int retries;
  /**
   * Caps the answer body bytes read; 0 means no cap.
   */
  private long maxBytes;
  
  // Kept for config only: they have no HTTP meaning here
  private boolean active;
  private String realm = "";
  private String workstation = "";
  private String node = "";
  private String key = "";
  private String value = "";
  private String suffix = "";
  private String prefix = "";
  private String source = "";
  private String formEncoding = "";
  private Credentials credentials = new Credentials();
  private final List<SettingEntry> settings = new ArrayList<>();
  
  // The answer
  private int resultCount;
  /**
   * Body of the last answer, the error body included for a status of 400 or more.
   */
  private byte[] responseBytes = new byte[0];
  private String responseCharset = "";
  /**
   * Named headers of the last answer in arrival order; flush clears it first.
   */
  private final Vector<ResponseHeader> headers = new Vector<>();
  private String errorText = "";
  private String redirectUrl = "";
  private String fileName = "";
  
  HttpEngine(HttpEngineEvents events, Object firedFrom)
  {
    this.events = events;
  }
  
  public String config(String spec) throws ComponentException
  {
    return ComponentConfig.apply(this, spec);
  }
  
  public void setActive(boolean active) throws ComponentException
  {
    this.active = active;
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  public void setHost(String host) throws ComponentException
  {
    // Trimmed; a bare IPv6 literal is allowed here because buildUrl adds the brackets.
    this.host = text(host).trim();
  }
  
  public int getPort()
  {
    return this.port;
  }
  
  public void setPort(int port) throws ComponentException
  {
    if (port < 0 || port > 65535) {
      throw new ComponentException("Invalid port: " + port);
    }
    this.port = port;
  }
  
  public boolean isSecure()
  {
    return this.secure;
  }
  
  public void setSecure(boolean secure) throws ComponentException
  {
    this.secure = secure;
  }
  
  public void setTarget(String target) throws ComponentException
  {
    this.target = text(target);
  }
  
  public void setQuery(String query) throws ComponentException
  {
    this.query = text(query);
  }
  
  public void setMode(int mode) throws ComponentException
  {
    if (mode < 0 || mode >= VERBS.length) {
      throw new ComponentException("Invalid request type: " + mode);
    }
    this.mode = mode;
  }
  
  public String getVerb()
  {
    return VERBS[this.mode];
  }
  
  public String getUser()
  {
    return this.user;
  }
  
  public void setUser(String user) throws ComponentException
  {
    this.user = text(user);
  }
  
  public void setPassword(String password) throws ComponentException
  {
    this.password = text(password);
  }
  
  public void setContentType(String contentType) throws ComponentException
  {
    this.contentType = text(contentType);
  }
  
  public void setAccept(String accept) throws ComponentException
  {
    this.accept = text(accept);
  }
  
  public void setUserAgent(String userAgent) throws ComponentException
  {
    this.userAgent = text(userAgent);
  }
  
  public void setCharset(String charset) throws ComponentException
  {
    this.charset = text(charset).trim();
  }
  
  public void setOtherHeaders(String otherHeaders) throws ComponentException
  {
    this.otherHeaders = text(otherHeaders);
  }
  
  public void setHeader(String header) throws ComponentException
  {
    this.header = text(header);
  }
  
  public byte[] getRequestBody()
  {
    return this.requestBody;
  }
  
  public void setRequestBody(byte[] requestBody) throws ComponentException
  {
    // null becomes an empty array so open and flush can read its length.
    this.requestBody = requestBody != null ? requestBody : new byte[0];
  }
  
  public void readFrom(InputStream stream) throws ComponentException
  {
    try
    {
      // Reads to the end of the stream and replaces any body set before; the stream is not closed
      // here.
      this.requestBody = stream.readAllBytes();
    }
    catch (IOException e)
    {
      throw new ComponentException("Cannot read the request body: " + e.getMessage(), e);
    }
  }
  
  public void setTimeout(int timeout) throws ComponentException
  {
    if (timeout < 0) {
      throw new ComponentException("Invalid timeout: " + timeout);
    }
    this.timeout = timeout;
  }
  
  public boolean isFollowRedirects()
  {
    return this.followRedirects;
  }
  
  public void setFollowRedirects(boolean followRedirects) throws ComponentException
  {
    this.followRedirects = followRedirects;
  }
  
  public int getRetries()
  {
    return this.retries;
  }
  
  public void setRetries(int retries) throws ComponentException
  {
    if (retries < 0) {
      throw new ComponentException("Invalid retries: " + retries);
    }
    this.retries = retries;
  }
  
  public void setMaxBytes(long maxBytes) throws ComponentException
  {
    if (maxBytes < 0) {
      throw new ComponentException("Invalid max bytes: " + maxBytes);
    }
    this.maxBytes = maxBytes;
  }
  
  /**
   * The live object is returned, so its setters change the next connection.
   */
  public HttpProxySettings getProxy()
  {
    return this.proxy;
  }
  
  public List<HeaderEntry> getProxyHeaders()
  {
    return this.proxyHeaders;
  }
  
  public HttpAuthSettings getAuth()
  {
    return this.auth;
  }
  
  public void setDomain(String domain) throws ComponentException
  {
    this.domain = text(domain);
  }
  
  public String getRealm()
  {
    return this.realm;
  }
  
  public void setRealm(String realm) throws ComponentException
  {
    this.realm = text(realm);
  }
  
  public void setWorkstation(String workstation) throws ComponentException
  {
    this.workstation = text(workstation);
  }
  
  public void setNode(String node) throws ComponentException
  {
    this.node = text(node);
  }
  
  public void setKey(String key) throws ComponentException
  {
    this.key = text(key);
  }
  
  public void setValue(String value) throws ComponentException
  {
    this.value = text(value);
  }
  
  public void setSuffix(String suffix) throws ComponentException
  {
    this.suffix = text(suffix);
  }
  
  public void setPrefix(String prefix) throws ComponentException
  {
    this.prefix = text(prefix);
  }
  
  public void setSource(String source) throws ComponentException
  {
    this.source = text(source);
  }
  
  public void setFormEncoding(String formEncoding) throws ComponentException
  {
    this.formEncoding = text(formEncoding);
  }
  
  public void setCredentials(Credentials credentials) throws ComponentException
  {
    // null becomes an empty Credentials so addCredential always has a target.
    this.credentials = credentials != null ? credentials : new Credentials();
  }
  
  public void addCredential(UriCredential credential) throws ComponentException
  {
    this.credentials.add(credential);
  }
  
  public void addSetting(SettingEntry setting) throws ComponentException
  {
    this.settings.add(setting);
  }
  
  public int getResultCount()
  {
    return this.resultCount;
  }
  
  public byte[] getResponseBytes()
  {
    return this.responseBytes;
  }
  
  /**
   * Decodes with the answer's charset, else the charset set for requests, else UTF-8; a name
   * Charset cannot resolve falls through to the next choice.
   */
  public String getResponseText()
  {
    return new String(this.responseBytes, charsetOr(this.responseCharset, charsetOr(this.charset, StandardCharsets.UTF_8)));
  }
  
  public void writeTo(OutputStream stream) throws ComponentException
  {
    try
    {
      stream.write(this.responseBytes);
      // The stream is flushed but left open for the caller.
      stream.flush();
    }
    catch (IOException e)
    {
      throw new ComponentException("Cannot write the response: " + e.getMessage(), e);
    }
  }
  
  /**
   * Live vector: the next flush or reset empties it.
   */
  public Vector<ResponseHeader> getHeaders()
  {
    return this.headers;
  }
  
  public String getErrorText()
  {
    return this.errorText;
  }
  
  public String getRedirectUrl()
  {
    return this.redirectUrl;
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  /**
   * Host, port, user, password, charset, user agent, timeout, retries, proxy and auth settings are
   * kept for the next request.
   */
  public void reset() throws ComponentException
  {
    this.target = "";
    this.query = "";
    this.mode = 0;
    this.contentType = "";
    this.accept = "";
    this.otherHeaders = "";
    this.header = "";
    this.requestBody = new byte[0];
    clearAnswer();
  }
  
  /** Sends the request and reads the whole answer; throws only when no answer can be had. */
  public void flush() throws ComponentException
  {
    // Cleared first so a failed flush leaves no answer from an earlier request.
    clearAnswer();
    // Throws before any event fires when no host is set or the URL is malformed.
    URL url = buildUrl();
    HttpURLConnection conn = null;
    try
    {
      conn = connect(url);
      this.events.onConnected(0, "Connected to " + url.getHost());
      this.events.onConnectionStatus(url.getHost(), 0, "Connected");
      // Output is on only as open decided it, so a GET or HEAD never writes a body.
      if (conn.getDoOutput()) {
        // Closing the stream completes the body before the status is read.
        try (OutputStream out = conn.getOutputStream())
        {
          out.write(this.requestBody);
        }
      }
      // Sends the request if still pending; a 4xx or 5xx status is returned here, not thrown.
      this.resultCount = conn.getResponseCode();
      // Index 0 holds the status line, so headers start at 1; the loop ends at the first index
      // with no value.
      for (int i = 1; conn.getHeaderField(i) != null; i++) {
        String name = conn.getHeaderFieldKey(i);
        // Keyless entries are skipped, so the index given to onIndexedHeader counts only named
        // headers.
        if (name != null) {
          this.headers.add(new ResponseHeader(name, conn.getHeaderField(i)));
          this.events.onHeader(name, conn.getHeaderField(i));
          this.events.onIndexedHeader(this.headers.size() - 1, name, conn.getHeaderField(i));
        }
      }
      // Empty when Content-Type is missing or names no charset, since find reads a null text as
      // empty.
      this.responseCharset = find(CHARSET, conn.getContentType());
      this.fileName = find(FILENAME, conn.getHeaderField("Content-Disposition"));
      // A 3xx with Location, seen when redirects are not followed, records that value; otherwise a
      // final URL differing from the request URL means a followed redirect and records where it
      // ended.
      if (this.resultCount >= 300 && this.resultCount < 400 && conn.getHeaderField("Location") != null) {
        this.redirectUrl = conn.getHeaderField("Location");
      } else if (!conn.getURL().toString().equals(url.toString())) {
        this.redirectUrl = conn.getURL().toString();
      }
      // Prefers the raw status line such as HTTP/1.1 404 Not Found; without it, builds 404 plus
      // the reason text.
      if (this.resultCount >= 400) {
        String status = conn.getHeaderField(0);
        this.errorText = status != null ? status : this.resultCount + " " + text(conn.getResponseMessage());
      }
      // Length is -1 when the server sends none.
      this.events.onStartTransfer(conn.getContentLength());
      // For 400 and above the body comes from the error stream, which can be null when there is
      // none.
      InputStream in = this.resultCount >= 400 ? conn.getErrorStream() : conn.getInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream stream = in)
        {
          byte[] buffer = new byte[8192];
          int n;
          // room shrinks each read to what maxBytes still allows; at the cap a read of length 0
          // returns 0 and ends the loop, while the end of the stream returns -1. With maxBytes
          // 10000 and full reads: 8192, then 1808, then 0.
          while ((n = stream.read(buffer, 0, room(data.size(), buffer.length))) > 0) {
            // A copy is passed so the listener can keep it while the buffer is reused.
            this.events.onTransfer(0, data.size(), n, Arrays.copyOf(buffer, n));
            data.write(buffer, 0, n);
          }
          // A final n of -1 means the whole body arrived and nothing is dropped.
          if (n == 0) {
            conn.disconnect(); // max bytes reached: drop the rest of the answer
          }
        }
      }
      this.responseBytes = data.toByteArray();
      this.events.onEndTransfer(this.responseBytes.length);
      this.events.onDisconnected(0, "Disconnected");
      this.events.onConnectionStatus(url.getHost(), 0, "Disconnected");
      // Fired after the body is read, so getResponseBytes already holds the error body when the
      // listener runs.
      if (this.resultCount >= 400) {
        this.events.onError(this.resultCount, this.errorText);
      }
    }
    catch (IOException e)
    {
      // Reached from connecting, writing or reading; fields set before the failure, such as
      // resultCount, keep their values.
      if (conn != null) {
        conn.disconnect();
      }
      // The same text, with verb, URL and exception, goes to onError with -1 and into the thrown
      // exception.
      String message = this.getVerb() + " " + url + " failed: " + e;
      this.events.onError(-1, message);
      throw new ComponentException(message, e);
    }
  }
  
  private void clearAnswer()
  {
    this.resultCount = 0;
    this.responseBytes = new byte[0];
    this.responseCharset = "";
    this.headers.clear();
    this.errorText = "";
    this.redirectUrl = "";
    this.fileName = "";
  }
  
  private URL buildUrl() throws ComponentException
  {
    if (this.host.isEmpty()) {
      throw new ComponentException("No host is set.");
    }
    StringBuilder url = new StringBuilder(this.secure ? "https://" : "http://");
    // A host with a colon and no leading bracket is taken as IPv6 and wrapped: ::1 becomes [::1].
    url.append(this.host.indexOf(':') >= 0 && !this.host.startsWith("[") ? "[" + this.host + "]" : this.host);
    if (this.port > 0) {
      url.append(':').append(this.port);
    }
    // Target api/items gives /api/items; an empty target gives /.
    if (!this.target.startsWith("/")) {
      url.append('/');
    }
    url.append(this.target);
    // A leading ? is dropped, and a target that already holds a query gets & instead: target
    // /a?x=1 with query y=2 yields /a?x=1&y=2.
    String q = this.query.startsWith("?") ? this.query.substring(1) : this.query;
    if (!q.isEmpty()) {
      url.append(this.target.indexOf('?') >= 0 ? '&' : '?').append(q);
    }
    try
    {
      return new URL(url.toString());
    }
    catch (MalformedURLException e)
    {
      throw new ComponentException("Invalid URL " + url + ": " + e.getMessage(), e);
    }
  }
  
  /** Opens the connection, trying again up to retries times when it cannot be made. */
  private HttpURLConnection connect(URL url) throws IOException
  {
    // attempt counts from 0, so retries 0 means one attempt; each failed connection is
    // disconnected before the next is opened, and the last failure is rethrown.
    for (int attempt = 0; ; attempt++) {
      HttpURLConnection conn = open(url);
      try
      {
        conn.connect();
        return conn;
      }
      catch (IOException e)
      {
        conn.disconnect();
        if (attempt >= this.retries) {
          throw e;
        }
      }
    }
  }
  
  private HttpURLConnection open(URL url) throws IOException
  {
    // A proxy needs both the flag and a host; port 0 falls back to 80.
    boolean viaProxy = this.proxy.enabled && !this.proxy.host.isEmpty();
    HttpURLConnection conn = (HttpURLConnection)(viaProxy
      ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxy.host, this.proxy.port > 0 ? this.proxy.port : 80)))
      : url.openConnection());
    String verb = this.getVerb();
    if (verb.equals("PATCH")) {
      // HttpURLConnection knows no PATCH: send a POST that names it (the WordPress REST API honours this)
      conn.setRequestMethod("POST");
      conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
    } else {
      conn.setRequestMethod(verb);
    }
    // POST, PUT and PATCH always open output, even with an empty body; DELETE and OPTIONS only
    // with a body; GET and HEAD never.
    boolean write = verb.equals("POST") || verb.equals("PUT") || verb.equals("PATCH");
    conn.setDoOutput(write || (this.requestBody.length > 0 && !verb.equals("GET") && !verb.equals("HEAD")));
    conn.setInstanceFollowRedirects(this.followRedirects);
    conn.setConnectTimeout(this.timeout * 1000);
    conn.setReadTimeout(this.timeout * 1000);
    conn.setUseCaches(false);
    if (!this.contentType.isEmpty()) {
      // A content type already naming a charset is left alone; otherwise charset utf-8 turns
      // application/json into application/json; charset=utf-8.
      boolean addCharset = !this.charset.isEmpty() && !this.contentType.toLowerCase().contains("charset");
      conn.setRequestProperty("Content-Type", this.contentType + (addCharset ? "; charset=" + this.charset : ""));
    }
    if (!this.accept.isEmpty()) {
      conn.setRequestProperty("Accept", this.accept);
    }
    if (!this.userAgent.isEmpty()) {
      conn.setRequestProperty("User-Agent", this.userAgent);
    }
    // Basic credentials are sent up front, before any challenge.
    if (this.auth.type == 0 && !this.user.isEmpty()) {
      conn.setRequestProperty("Authorization", basic(this.user, this.password));
    } else if ((this.auth.type == 1 || this.auth.type >= 4) && !this.user.isEmpty()) {
      // DIGEST, NTLM, NEGOTIATE: the JDK answers the server's challenge with these credentials
      String domain = !text(this.auth.domain).isEmpty() ? this.auth.domain : this.domain;
      String name = this.auth.type == 4 && !domain.isEmpty() ? domain + "\\" + this.user : this.user;
      char[] secret = this.password.toCharArray();
      // Set on this connection only, so other connections keep their own authentication.
      conn.setAuthenticator(new Authenticator() {
        @Override
        protected PasswordAuthentication getPasswordAuthentication()
        {
          return new PasswordAuthentication(name, secret);
        }
      });
    }
    if (viaProxy) {
      // Proxy credentials go out as Basic on every request through the proxy.
      if (!this.proxy.user.isEmpty()) {
        conn.setRequestProperty("Proxy-Authorization", basic(this.proxy.user, this.proxy.password));
      }
      // Set after the built-in headers, so a proxy header of the same name replaces them.
      for (HeaderEntry entry : this.proxyHeaders) {
        conn.setRequestProperty(entry.name, entry.value);
      }
    }
    // Splits both blocks on LF or CRLF; header is applied last, so it overrides otherHeaders and
    // any header set above with the same name.
    for (String line : (this.otherHeaders + "\n" + this.header).split("\r?\n")) {
      int colon = line.indexOf(':');
      // Lines with no colon, or starting with one, are skipped; name and value are trimmed, so X-A
      // : 1 sets X-A to 1.
      if (colon > 0) {
        conn.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
    return conn;
  }
  
  private int room(int read, int size)
  {
    // Bytes left under the cap, never more than size: with maxBytes 100 and 90 read, 10; at the
    // cap, 0.
    return this.maxBytes > 0 ? (int)Math.min(size, this.maxBytes - read) : size;
  }
  
  private static String basic(String user, String password)
  {
    // Encodes user:password as UTF-8, then Base64.
    return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }
  
  private static String find(Pattern pattern, String text)
  {
    Matcher m = pattern.matcher(text(text));
    // Empty when the pattern does not match; a null text is matched as empty.
    return m.find() ? m.group(1).trim() : "";
  }
  
  private static Charset charsetOr(String name, Charset fallback)
  {
    try
    {
      // An empty name gives the fallback; unknown or illegal names throw subclasses of
      // IllegalArgumentException and also give it.
      return name.isEmpty() ? fallback : Charset.forName(name);
    }
    catch (IllegalArgumentException e)
    {
      return fallback;
    }
  }
  
  private static String text(String value)
  {
    // Maps null to empty, so string fields set through it are never null.
    return value == null ? "" : value;
  }
}
