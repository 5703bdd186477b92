package IxnoRen;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The core of one connection: its settings (lower-case names), its logger and the engine parts
 * that run statements on it.
 */
public class CoreConnection implements DataConnection, SchemaProvider {
  private final Hashtable<String, Object> settings;
  private final LogFileNamer logger;
  private boolean closed = false;
  private ConnectionManager.Pool pool = null;

  public CoreConnection(Hashtable<String, Object> props) {
    this.settings = props;
    String logfile = getProperty("logfile");
    this.logger = logfile.isEmpty() ? null : new LogFileNamer(logfile, verbosity(), 1);
  }

  /**
   * The setting's value as text, "" when it is absent.
   */
  public String getProperty(String lowerName) {
    Object value = settings.get(lowerName.toLowerCase());
    return (value == null) ? "" : value.toString();
  }

  private int verbosity() {
    try {
      return Integer.parseInt(getProperty("verbosity").trim());
    } catch (NumberFormatException e) {
      return 1;
    }
  }

  /**
   * null when no Logfile is set.
   */
  public LogFileNamer getLogger() {
    return logger;
  }

  /**
   * Writes fmt with "{n}" replaced by args[n] when a Logfile is set and level is within Verbosity.
   */
  public void log(int level, LogCategory cat, String fmt, Object... args) {
    if (logger != null) {
      logger.log(level, TextUtil.format(fmt, args), null);
    }
  }

  /**
   * A property is hidden when the driver's property table lists it as not visible.
   */
  public boolean isHiddenProperty(String name) {
    PropertyCursor properties = DriverAliases.getProperties(DriverAliases.NAMES[0]);
    while (properties.next()) {
      if (properties.get(0).equalsIgnoreCase(name)) {
        return !properties.isVisible();
      }
    }
    return false;
  }

  /**
   * The "name=value;" list of the Other property with each secret value masked; all of it masked
   * when it is not such a list.
   */
  public String maskOtherProperties(String other) {
    StringBuilder sb = new StringBuilder();
    Hashtable<String, String> pairs;
    try {
      pairs = ConnectionStringParser.parse(other);
    } catch (IllegalArgumentException e) {
      return "********";
    }
    for (String name : pairs.keySet()) {
      sb.append(name).append('=').append(TextUtil.maskValue(name, pairs.get(name), ProductInfo.getMaskOptions())).append(';');
    }
    return sb.toString();
  }

  /**
   * A pooled core goes back to its pool; it is closed until the pool hands it out again.
   */
  public void close() {
    boolean wasOpen = !closed;
    closed = true;
    if (wasOpen && pool != null) {
      pool.release(this);
    }
  }

  /**
   * Opens the core as a member of the pool (ConnectionManager, when it hands the core out).
   */
  void open(ConnectionManager.Pool pool) {
    this.pool = pool;
    this.closed = false;
  }

  public boolean isClosed() {
    return closed;
  }

  // region rest (E2)
  private final Hashtable<String, TableInfo> restTables = new Hashtable<String, TableInfo>();
  private final Hashtable<String, Object> restSettings = new Hashtable<String, Object>();
  private final SharedCache restCache = new SharedCache();
  private final TempTables restTempTables = new TempTables();

  /**
   * The schema of a table by the name SQL gives it (case-insensitive; "X#TEMP" gives X's), read once
   * per connection; null when there is none.
   */
  public TableInfo findTable(String name) throws DriverException {
    TableInfo table = this.restTables.get(name.toLowerCase());
    if (table == null) {
      table = TableInfo.load(name);
      if (table != null) {
        this.restTables.put(name.toLowerCase(), table);
      }
    }
    return table;
  }

  /**
   * Runs the table's GET script for a SELECT: its op woocommerceadoSelect reads the rows through
   * the API (RowCursor), its rsb:throw raises its error.
   */
  public RowCursor openCursor(QueryStatement statement, TableInfo table, Hashtable parameters, RowSource source) throws Exception {
    for (Hashtable<String, String> step : table.getScript("GET")) {
      if ("rsb:throw".equals(step.get("#tag"))) {
        throw new DriverException(step.get("code"), step.get("desc"));
      }
      if ("woocommerceadoSelect".equalsIgnoreCase(step.get("op")) && !TextUtil.isEmpty(table.getProperty("other:apiPath"))) {
        return new RowCursor(this, statement, table, statement == null ? null : statement.getConditions());
      }
    }
    throw new DriverException("500", TextUtil.format("The table {0} can not be read.", table.getName()));
  }

  /**
   * The settings an operation reads: the connection's own and the "name=value;..." pairs of Other.
   */
  public PropertyMap createProperties() {
    PropertyMap map = new PropertyMap();
    for (String name : new String[] { "url", "authscheme", "consumerkey", "consumersecret", "oauthaccesstoken", "pagesize", "timeout",
            "proxyserver", "proxyport", "proxyuser", "proxypassword" }) {
      map.put(name, getProperty(name));
    }
    Hashtable<String, String> other = ConnectionStringParser.parse(getProperty("other"));
    for (String name : other.keySet()) {
      map.put(name, other.get(name));
    }
    return map;
  }

  public void setSetting(String name, Object value) {
    this.restSettings.put(name, value);
  }

  public SharedCache getSharedCache() {
    return this.restCache;
  }

  public TempTables getTempTableStore() {
    return this.restTempTables;
  }

  /**
   * Sends the request of the "OpSettings" HttpSettings through HttpComponent with the credentials
   * of the properties' AuthScheme: Basic sends HTTP Basic, OAuthOneLegged signs the query with
   * OAuth 1.0a HMAC-SHA256, OAuth sends the access token as a Bearer header, none sends nothing,
   * and Auto is Basic for https and OAuthOneLegged for http. The answer goes to the handler.
   */
  public void execute(ResponseHandler handler, PropertyMap properties) throws DriverException {
    HttpSettings settings = (HttpSettings)this.restSettings.get("OpSettings");
    try {
      URI uri = new URI(settings.getUrl());
      boolean secure = "https".equalsIgnoreCase(uri.getScheme());
      int port = uri.getPort() > 0 ? uri.getPort() : secure ? 443 : 80;
      String query = uri.getRawQuery();
      String key = TextUtil.ifEmpty(properties.get("consumerkey"), "");
      String secret = TextUtil.ifEmpty(properties.get("consumersecret"), "");
      String scheme = TextUtil.ifEmpty(properties.get("authscheme"), "auto").toLowerCase();
      StringBuilder headers = new StringBuilder();
      HttpComponent http = new HttpComponent();

      if (scheme.equals("auto")) {
        scheme = secure ? "basic" : "oauthonelegged";
      }
      if (scheme.equals("basic")) {
        http.setUser(key);
        http.setPassword(secret);
      } else if (scheme.equals("oauthonelegged")) {
        String base = uri.getScheme().toLowerCase() + "://" + uri.getHost().toLowerCase() + (uri.getPort() > 0 && port != (secure ? 443 : 80) ? ":" + port : "") + uri.getRawPath();
        query = signOAuth(settings.getMethod(), base, query, key, secret);
      } else if (scheme.equals("oauth")) {
        headers.append("Authorization: Bearer ").append(properties.get("oauthaccesstoken")).append("\r\n");
      }
      for (Map.Entry<String, String> header : settings.getHeaders().entrySet()) {
        headers.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
      }

      http.setHost(uri.getHost());
      http.setPort(port);
      http.setSecure(secure);
      http.setTarget(uri.getRawPath());
      http.setQuery(query == null ? "" : query);
      http.setRequestType(Arrays.asList("GET", "POST", "PUT", "DELETE", "HEAD", "PATCH", "OPTIONS").indexOf(settings.getMethod().toUpperCase()));
      http.setAccept("application/json");
      http.setHeader(headers.toString());
      if (!TextUtil.isEmpty(settings.getBody())) {
        http.setContentType(settings.getContentType());
        http.setRequestBody(settings.getBody().getBytes(StandardCharsets.UTF_8));
      }
      if (!TextUtil.isEmpty(properties.get("timeout"))) {
        http.setTimeout(Integer.parseInt(properties.get("timeout").trim()));
      }
      if (!TextUtil.isEmpty(properties.get("proxyserver"))) {
        http.setProxyEnabled(true);
        http.setProxyHost(properties.get("proxyserver"));
        http.setProxyPort(Integer.parseInt(TextUtil.ifEmpty(properties.get("proxyport"), "80").trim()));
        http.setProxyUser(TextUtil.ifEmpty(properties.get("proxyuser"), ""));
        http.setProxyPassword(TextUtil.ifEmpty(properties.get("proxypassword"), ""));
      }
      http.flush();

      Hashtable<String, String> received = new Hashtable<String, String>();
      for (int i = 0; i < http.getHeaderCount(); i++) {
        received.put(http.getHeaderName(i).toLowerCase(), http.getHeaderValue(i));
      }
      handler.response = new ResponseHandler.Response(http.getResultCount(), http.getResponseText(), received);
    } catch (URISyntaxException | CryptoException | RuntimeException e) {
      throw new DriverException("500", String.valueOf(e.getMessage()), e);
    }
  }

  /**
   * The query with the OAuth 1.0a parameters (RFC 5849) added: a random nonce, the time, and the
   * HMAC-SHA256 signature of METHOD&url&parameters keyed with the encoded secret and "&".
   */
  private static String signOAuth(String method, String baseUrl, String query, String key, String secret) throws CryptoException {
    JavaCryptoProvider crypto = new JavaCryptoProvider();
    byte[] nonce = new byte[16];
    crypto.createRandomNumberGenerator("rng").getBytes(nonce);
    StringBuilder hex = new StringBuilder();
    for (byte b : nonce) {
      hex.append(String.format("%02x", b));
    }

    List<String> params = new ArrayList<String>();
    for (String pair : TextUtil.isEmpty(query) ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      params.add(RestQueryBuilder.encode(name) + "=" + RestQueryBuilder.encode(value));
    }
    List<String> oauth = new ArrayList<String>();
    oauth.add("oauth_consumer_key=" + RestQueryBuilder.encode(key));
    oauth.add("oauth_nonce=" + hex);
    oauth.add("oauth_signature_method=HMAC-SHA256");
    oauth.add("oauth_timestamp=" + System.currentTimeMillis() / 1000);
    oauth.add("oauth_version=1.0");
    params.addAll(oauth);
    Collections.sort(params);

    String base = method.toUpperCase() + "&" + RestQueryBuilder.encode(baseUrl) + "&" + RestQueryBuilder.encode(String.join("&", params));
    KeyedHashAlgorithm mac = crypto.createKeyedHashAlgorithm("hmacsha256");
    mac.setKey((RestQueryBuilder.encode(secret) + "&").getBytes(StandardCharsets.UTF_8));
    String signature = Base64.getEncoder().encodeToString(mac.computeHash(base.getBytes(StandardCharsets.UTF_8)));
    oauth.add("oauth_signature=" + RestQueryBuilder.encode(signature));
    return (TextUtil.isEmpty(query) ? "" : query + "&") + String.join("&", oauth);
  }
  // endregion

  // region sql (E3)
  /**
   * Runs one SQL statement with its ? values in order. INSERT, UPDATE, DELETE and EXEC are read
   * but not run yet.
   */
  public dib execute(String sql, Object[] params) throws DriverException {
    QueryStatement stmt = SqlParser.parse(sql, params, null);
    if (stmt.getType() != QueryType.SELECT) {
      throw new DriverException("500", stmt.getType() + " statements are not supported yet.");
    }
    try {
      return new JdbcContext(this).select(stmt);
    } catch (DriverException e) {
      throw e;
    } catch (Exception e) {
      throw new DriverException("500", String.valueOf(e.getMessage()), e);
    }
  }
  // endregion
}
