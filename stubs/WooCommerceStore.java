// A stand-in WooCommerce store for the driver's tests and the README; it is not a WooCommerce
// implementation. It answers the wc/v3 REST paths that the schema documents name, keeps a small
// store in memory (loaded from stubs/store.json) and does the real work on it: filters, paging,
// create/update/delete, batch, computed reports and credential checks (Basic, OAuth 1.0a
// one-legged, Bearer tokens from its own sign-in stand-in under /oauth). JDK only; the driver
// never imports it. Listens on 127.0.0.1 only:
//   java stubs/WooCommerceStore.java [--port 8080] [--data stubs/store.json] [--key K] [--secret S]
// Port 0 takes a free port. The first line of standard output is "listening on PORT", then one
// line per request: METHOD PATH[?QUERY].
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class WooCommerceStore {
  static final String API = "/wp-json/wc/v3/", AUTH = "woocommerce_rest_authentication_error";
  // Collections that live under one object of another collection.
  static final Pattern NESTED = Pattern.compile("orders/\\d+/(notes|refunds)|products/\\d+/variations"
      + "|products/attributes/\\d+/terms|shipping/zones/\\d+/(methods|locations)|settings/[^/]+");
  // Collections whose ids are codes or slugs rather than numbers.
  static final Pattern STRING_IDS = Pattern.compile(
      "data/.*|settings(/[^/]+)?|payment_gateways|shipping_methods|system_status/tools|taxes/classes");
  // Collections that page (per_page, default 10); the others answer all their objects.
  static final Pattern PAGED = Pattern.compile("products(/categories|/tags|/shipping_classes|/reviews"
      + "|/\\d+/variations|/attributes/\\d+/terms)?|orders(/\\d+/refunds)?|customers|coupons|taxes|webhooks");
  static final Set<String> CONTROL = Set.of("per_page", "offset", "include", "orderby", "order", "min_price", "max_price",
      "force", "context", "period", "date_min", "date_max");
  // WooCommerce filter names that differ from the field they filter (a.b: member b of array a).
  static final Map<String, List<String>> ALIASES = Map.of("customer", List.of("customer_id"),
      "product", List.of("product_id", "line_items.product_id"), "parent", List.of("parent_id"),
      "category", List.of("categories"), "tag", List.of("tags"), "attribute", List.of("attributes"));
  static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

  final Map<String, Object> store, defaults, required;
  final String key, secret, clientId, clientSecret;
  final Map<String, String> codes = new HashMap<>();  // authorization code -> redirect_uri
  final Map<String, Long> tokens = new HashMap<>();   // access token -> expiry (ms)
  final Map<String, Long> lastIds = new HashMap<>();  // collection template -> last id given
  final Set<String> refreshTokens = new HashSet<>(), nonces = new HashSet<>();
  final SecureRandom random = new SecureRandom();
  long nextSubId;
  int port;

  public static void main(String[] args) throws Exception {
    Map<String, String> opt = new HashMap<>();
    for (int i = 0; i < args.length; i += 2) {
      if (!args[i].startsWith("--") || i + 1 >= args.length) {
        System.err.println("usage: java stubs/WooCommerceStore.java [--port N] [--data FILE] [--key K] [--secret S]");
        System.exit(2);
      }
      opt.put(args[i].substring(2), args[i + 1]);
    }
    Path file = opt.containsKey("data") ? Path.of(opt.get("data")) // default: store.json beside this file
        : Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/WooCommerceStore.java")).resolveSibling("store.json");
    WooCommerceStore s = new WooCommerceStore((Map) Json.parse(Files.readString(file)), opt);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
        Integer.parseInt(opt.getOrDefault("port", "8080"))), 0);
    server.createContext("/", s::handle);
    server.start();
    s.port = server.getAddress().getPort();
    System.out.println("listening on " + s.port);
    System.out.flush();
  }

  WooCommerceStore(Map<String, Object> data, Map<String, String> opt) {
    Map<String, Object> auth = (Map) data.get("auth");
    key = opt.getOrDefault("key", (String) auth.get("consumer_key"));
    secret = opt.getOrDefault("secret", (String) auth.get("consumer_secret"));
    clientId = (String) auth.get("client_id");
    clientSecret = (String) auth.get("client_secret");
    store = (Map) data.get("store");
    defaults = (Map) data.getOrDefault("defaults", Map.of());
    required = (Map) data.getOrDefault("required", Map.of());
    nextSubId = maxId(store) + 1;
    for (String c : new ArrayList<>(store.keySet()))
      if (store.get(c) instanceof List) for (Map o : list(c)) fill(c, o);
    for (Map o : list("orders")) recalc(o);
  }

  static final class Err extends RuntimeException {
    final int status;
    final String code;

    Err(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  static Err notFound() { return new Err(404, "woocommerce_rest_invalid_id", "Invalid ID."); }
  static Err noRoute() { return new Err(404, "rest_no_route", "No route was found matching the URL and request method."); }
  static Err badBody() { return new Err(400, "rest_invalid_json", "Invalid JSON body passed."); }

  // ---- HTTP ----

  synchronized void handle(HttpExchange ex) throws IOException {
    URI uri = ex.getRequestURI(); // absolute when the client sent the request as to a proxy
    String method = ex.getRequestMethod(), path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
    System.out.println(method + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
    System.out.flush();
    int[] status = { 200 };
    Object body;
    try {
      byte[] raw = ex.getRequestBody().readAllBytes();
      List<String[]> query = form(uri.getRawQuery());
      if (path.equals("/") && (method.equals("GET") || method.equals("HEAD"))) {
        ex.getResponseHeaders().set("Link", "<http://127.0.0.1:" + port + "/wp-json/>; rel=\"https://api.w.org/\"");
        body = "<html><body>Stand-in store</body></html>";
      } else if (path.equals("/wp-json/") && method.equals("GET")) {
        body = obj("name", "Stand-in store", "url", "http://127.0.0.1:" + port, "namespaces", List.of("wc/v3"));
      } else if (path.equals("/oauth/authorize") && method.equals("GET")) {
        body = authorize(ex, toMap(query));
        status[0] = 302;
      } else if (path.equals("/oauth/token") && method.equals("POST")) {
        query.addAll(form(new String(raw, UTF_8)));
        body = token(ex, toMap(query));
      } else if (path.startsWith(API)) {
        authenticate(ex, uri, query, raw);
        body = api(method, path.substring(API.length()).replaceAll("/+$", ""), toMap(query), raw, ex, status);
      } else {
        throw noRoute();
      }
    } catch (Err e) {
      status[0] = e.status;
      body = path.startsWith("/oauth/") ? obj("error", e.code, "error_description", e.getMessage())
          : obj("code", e.code, "message", e.getMessage(), "data", obj("status", e.status));
    } catch (RuntimeException e) {
      status[0] = 500;
      body = obj("code", "internal_server_error", "message", String.valueOf(e), "data", obj("status", 500));
    }
    byte[] out = (body instanceof String ? (String) body : Json.write(body)).getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", (body instanceof String ? "text/html" : "application/json") + "; charset=UTF-8");
    boolean empty = method.equals("HEAD") || status[0] == 302;
    ex.sendResponseHeaders(status[0], empty ? -1 : out.length);
    if (!empty) try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
    ex.close();
  }

  static List<String[]> form(String raw) {
    List<String[]> res = new ArrayList<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      try {
        if (!pair.isEmpty()) res.add(new String[] { URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "" });
      } catch (IllegalArgumentException e) {
        throw new Err(400, "rest_invalid_param", "Invalid parameter(s): " + kv[0]);
      }
    }
    return res;
  }

  static Map<String, String> toMap(List<String[]> params) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String[] p : params) m.put(p[0], p[1]);
    return m;
  }

  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static String enc(String s) { return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~"); }

  String randomToken() {
    byte[] b = new byte[16];
    random.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }

  // ---- credentials ----

  void authenticate(HttpExchange ex, URI uri, List<String[]> query, byte[] raw) {
    String[] h = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).trim().split(" +", 2);
    String scheme = h[0].toLowerCase(Locale.ROOT), cred = h.length > 1 ? h[1] : "";
    if (scheme.equals("basic")) {
      String[] kv = basic(cred);
      if (!kv[0].equals(key)) throw new Err(401, AUTH, "Consumer key is invalid.");
      if (!kv[1].equals(secret)) throw new Err(401, AUTH, "Consumer secret is invalid.");
      return;
    }
    if (scheme.equals("bearer")) {
      if (tokens.getOrDefault(cred, 0L) < System.currentTimeMillis()) throw new Err(401, AUTH, "The access token is invalid or has expired.");
      return;
    }
    List<String[]> params = new ArrayList<>(query);
    if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
      params.addAll(form(new String(raw, UTF_8)));
    Map<String, String> o = toMap(params);
    if (!o.containsKey("oauth_consumer_key")) throw new Err(401, "woocommerce_rest_cannot_view", "Sorry, you cannot list resources.");
    for (String p : List.of("oauth_signature", "oauth_signature_method", "oauth_nonce", "oauth_timestamp"))
      if (!o.containsKey(p)) throw new Err(401, AUTH, "Missing OAuth parameter " + p);
    if (!o.get("oauth_consumer_key").equals(key)) throw new Err(401, AUTH, "Consumer key is invalid.");
    String alg = o.get("oauth_signature_method").equals("HMAC-SHA1") ? "HmacSHA1"
        : o.get("oauth_signature_method").equals("HMAC-SHA256") ? "HmacSHA256" : null;
    if (alg == null) throw new Err(401, AUTH, "Invalid signature method.");
    String ts = o.get("oauth_timestamp");
    if (!ts.matches("\\d{1,12}") || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ts)) > 900)
      throw new Err(401, AUTH, "Invalid timestamp.");
    // Signature base string per RFC 5849: METHOD & enc(base URL) & enc(sorted encoded parameters).
    List<String> pairs = new ArrayList<>();
    for (String[] p : params) if (!p[0].equals("oauth_signature")) pairs.add(enc(p[0]) + "=" + enc(p[1]));
    Collections.sort(pairs);
    String authority = uri.isAbsolute() ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
    authority = String.valueOf(authority).toLowerCase(Locale.ROOT).replaceFirst(":80$", "");
    String base = ex.getRequestMethod() + "&" + enc("http://" + authority + uri.getRawPath()) + "&" + enc(String.join("&", pairs));
    String expected;
    try {
      Mac mac = Mac.getInstance(alg);
      mac.init(new SecretKeySpec((enc(secret) + "&").getBytes(UTF_8), alg));
      expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    if (!expected.equals(o.get("oauth_signature").replace(' ', '+')))
      throw new Err(401, AUTH, "Invalid signature - provided signature does not match.");
    if (!nonces.add(o.get("oauth_nonce") + ":" + ts)) throw new Err(401, AUTH, "Invalid nonce - nonce has already been used.");
  }

  static String[] basic(String cred) {
    try {
      String[] kv = new String(Base64.getDecoder().decode(cred), UTF_8).split(":", 2);
      return new String[] { kv[0], kv.length > 1 ? kv[1] : "" };
    } catch (IllegalArgumentException e) {
      return new String[] { "", "" };
    }
  }

  // Sign-in stand-in: GET /oauth/authorize redirects to redirect_uri with a fresh code and the state.
  Object authorize(HttpExchange ex, Map<String, String> q) {
    String redirect = q.get("redirect_uri"), state = q.get("state"), code = randomToken();
    if (!clientId.equals(q.get("client_id"))) throw new Err(400, "invalid_client", "Unknown client_id.");
    if (redirect == null || redirect.isEmpty()) throw new Err(400, "invalid_request", "Missing redirect_uri.");
    codes.put(code, redirect);
    ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
        + (state == null ? "" : "&state=" + enc(state)));
    return "";
  }

  // POST /oauth/token: grant_type authorization_code or refresh_token; client in the form or Basic.
  Object token(HttpExchange ex, Map<String, String> f) {
    String[] client = { f.get("client_id"), f.get("client_secret") };
    String h = ex.getRequestHeaders().getFirst("Authorization");
    if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) client = basic(h.substring(6).trim());
    if (!clientId.equals(client[0]) || !clientSecret.equals(client[1])) throw new Err(401, "invalid_client", "Client authentication failed.");
    String grant = String.valueOf(f.get("grant_type"));
    if (grant.equals("authorization_code")) {
      String redirect = codes.remove(String.valueOf(f.get("code")));
      if (redirect == null || !redirect.equals(f.getOrDefault("redirect_uri", redirect)))
        throw new Err(400, "invalid_grant", "The authorization code is invalid or was already used.");
    } else if (grant.equals("refresh_token")) {
      if (!refreshTokens.remove(String.valueOf(f.get("refresh_token")))) throw new Err(400, "invalid_grant", "The refresh token is invalid.");
    } else {
      throw new Err(400, "unsupported_grant_type", "Unsupported grant_type.");
    }
    String access = randomToken(), refresh = randomToken();
    tokens.put(access, System.currentTimeMillis() + 3600_000L);
    refreshTokens.add(refresh);
    return obj("access_token", access, "token_type", "Bearer", "expires_in", 3600L, "refresh_token", refresh,
        "scope", f.getOrDefault("scope", "read_write"));
  }

  // ---- wc/v3 routing ----

  Object api(String m, String p, Map<String, String> q, byte[] raw, HttpExchange ex, int[] status) {
    if (p.startsWith("reports/") && m.equals("GET")) return report(p, q);
    if (store.get(p) instanceof Map && m.equals("GET")) return store.get(p); // single objects: system_status
    if (isCollection(p)) {
      if (m.equals("GET")) return list(p, q, ex);
      if (m.equals("POST")) {
        status[0] = 201;
        return create(p, parse(raw));
      }
      if (m.equals("PUT") && p.endsWith("/locations")) { // a zone's locations: PUT replaces the list
        Object b = parse(raw);
        if (!(b instanceof List) || ((List) b).stream().anyMatch(x -> !(x instanceof Map))) throw badBody();
        store.put(p, b);
        return b;
      }
    }
    int cut = p.lastIndexOf('/');
    if (cut < 0 || !isCollection(p.substring(0, cut))) throw NESTED.matcher(p).matches() ? notFound() : noRoute();
    String c = p.substring(0, cut), id = p.substring(cut + 1);
    if (id.equals("batch") && m.equals("POST")) return batch(c, parse(raw));
    Map o = find(c, id);
    if (c.equals("system_status/tools") && m.equals("PUT")) return runTool(o);
    if (o == null) throw notFound();
    switch (m) {
      case "GET": return out(c, o);
      case "PUT": case "POST": case "PATCH": return update(c, o, parse(raw));
      case "DELETE": return delete(c, o);
      default: throw noRoute();
    }
  }

  static Object parse(byte[] raw) {
    String s = new String(raw, UTF_8).trim();
    return s.isEmpty() ? new LinkedHashMap<>() : Json.parse(s);
  }

  boolean isCollection(String p) {
    if (store.get(p) instanceof List) return true;
    if (!NESTED.matcher(p).matches()) return false;
    String owner = p.startsWith("settings/") ? p : p.substring(0, p.lastIndexOf('/')); // path of the owning object
    int j = owner.lastIndexOf('/');
    return isCollection(owner.substring(0, j)) && find(owner.substring(0, j), owner.substring(j + 1)) != null;
  }

  List<Map> list(String c) { return (List<Map>) store.computeIfAbsent(c, k -> new ArrayList<>()); }

  static String keyField(String c) {
    return c.startsWith("data/") ? "code" : c.equals("taxes/classes") ? "slug" : c.endsWith("/methods") ? "instance_id" : "id";
  }

  static String template(String c) { return c.replaceAll("/\\d+/", "/*/"); }
  static String str(Object v) { return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v); }

  Map find(String c, String id) {
    if (store.get(c) instanceof List) for (Map o : list(c)) if (str(o.get(keyField(c))).equalsIgnoreCase(id)) return o;
    return null;
  }

  // ---- collections ----

  Object list(String c, Map<String, String> q, HttpExchange ex) {
    List<Map> res = new ArrayList<>(list(c));
    for (Map.Entry<String, String> e : q.entrySet()) {
      String k = e.getKey(), v = e.getValue(), field = null;
      if (CONTROL.contains(k) || v.equals("any")) continue;
      Set<String> values = new HashSet<>(Arrays.asList(v.toLowerCase(Locale.ROOT).split(",")));
      if (k.equals("product") && c.matches("products/(categories|tags|shipping_classes)")) { // terms a product has
        Map product = find("products", v);
        String f = c.endsWith("classes") ? "shipping_class_id" : c.substring(9);
        res.removeIf(o -> product == null || !has(product, f, Set.of(str(o.get("id")))));
        continue;
      }
      List<String> candidates = new ArrayList<>(List.of(k));
      candidates.addAll(ALIASES.getOrDefault(k, List.of()));
      for (String f : candidates)
        if (field == null && list(c).stream().anyMatch(o -> o.containsKey(f.split("\\.")[0]))) field = f;
      String f = field;
      if (f != null) res.removeIf(o -> !has(o, f, values)); // a parameter that names no field is ignored
    }
    String kf = keyField(c);
    if (q.containsKey("include")) res.removeIf(o -> !Arrays.asList(q.get("include").split(",")).contains(str(o.get(kf))));
    for (String bound : List.of("min_price", "max_price")) {
      double limit = num(q.get(bound)), sign = bound.startsWith("min") ? 1 : -1;
      if (q.containsKey(bound)) res.removeIf(o -> str(out(c, o).get("price")).matches("null|") || sign * (num(out(c, o).get("price")) - limit) < 0);
    }
    String orderBy = q.getOrDefault("orderby", "");
    if (orderBy.equals("include") && q.containsKey("include")) {
      List<String> ids = Arrays.asList(q.get("include").split(","));
      res.sort(Comparator.comparingInt(o -> ids.indexOf(str(o.get(kf)))));
    } else if (!orderBy.isEmpty()) {
      String f = Map.of("date", "date_created", "title", "name", "modified", "date_modified").getOrDefault(orderBy, orderBy);
      Comparator<Map> cmp = (a, b) -> compare(a.get(f), b.get(f));
      res.sort("desc".equalsIgnoreCase(q.get("order")) ? cmp.reversed() : cmp);
    }
    int total = res.size(), perPage = Math.max(total, 1), offset = 0;
    if (PAGED.matcher(c).matches()) {
      perPage = number(q.getOrDefault("per_page", "10"), "per_page");
      if (perPage < 1 || perPage > 100) throw new Err(400, "rest_invalid_param", "Invalid parameter(s): per_page");
      offset = number(q.getOrDefault("offset", "0"), "offset");
    }
    ex.getResponseHeaders().set("X-WP-Total", String.valueOf(total));
    ex.getResponseHeaders().set("X-WP-TotalPages", String.valueOf((total + perPage - 1) / perPage));
    List<Object> page = new ArrayList<>();
    for (int i = Math.max(offset, 0); i < Math.min(total, Math.max(offset, 0) + perPage); i++) page.add(out(c, res.get(i)));
    return page;
  }

  static int number(String v, String name) {
    if (!v.trim().matches("-?\\d{1,9}")) throw new Err(400, "rest_invalid_param", "Invalid parameter(s): " + name);
    return Integer.parseInt(v.trim());
  }

  // True when field of o equals one of the values; an array matches when a member (or its id) does.
  static boolean has(Map o, String field, Set<String> values) {
    String[] f = field.split("\\.");
    Object v = o.get(f[0]);
    for (Object x : v instanceof List ? (List) v : List.of(str(v))) {
      Object y = x instanceof Map ? ((Map) x).get(f.length > 1 ? f[1] : "id") : x;
      if (values.contains(str(y).toLowerCase(Locale.ROOT))) return true;
    }
    return false;
  }

  static int compare(Object a, Object b) {
    if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
    try {
      return new BigDecimal(str(a)).compareTo(new BigDecimal(str(b)));
    } catch (NumberFormatException e) {
      return str(a).compareToIgnoreCase(str(b));
    }
  }

  static Map asMap(Object body) {
    if (!(body instanceof Map)) throw badBody();
    return (Map) body;
  }

  Object create(String c, Object body) {
    Map b = asMap(body), o = new LinkedHashMap();
    List<String> missing = new ArrayList<>();
    for (Object f : (List) required.getOrDefault(template(c), List.of())) if (b.get(f) == null) missing.add((String) f);
    if (!missing.isEmpty()) throw new Err(400, "rest_missing_callback_param", "Missing parameter(s): " + String.join(", ", missing));
    String kf = keyField(c), t = template(c);
    if (STRING_IDS.matcher(c).matches()) {
      if (b.get(kf) == null && b.get("name") != null) b.put(kf, slug(b.get("name")));
      if (b.get(kf) == null) throw new Err(400, "rest_missing_callback_param", "Missing parameter(s): " + kf);
      if (find(c, str(b.get(kf))) != null) throw new Err(400, "woocommerce_rest_term_exists", "A resource with the same " + kf + " already exists.");
    } else { // the next id of this kind of collection, never one given before
      long id = lastIds.getOrDefault(t, 0L);
      for (String k : store.keySet())
        if (template(k).equals(t) && store.get(k) instanceof List) for (Map x : list(k)) id = Math.max(id, (long) num(x.get(kf)));
      lastIds.put(t, ++id);
      o.put(kf, id);
      b.remove(kf);
      if (c.equals("orders")) o.putAll(obj("number", str(id), "order_key", "wc_order_" + randomToken().substring(0, 13)));
    }
    o.putAll(b);
    fill(c, o);
    if ("".equals(o.get("slug")) && o.get("name") != null) o.put("slug", slug(o.get("name")));
    if (c.equals("orders") && Boolean.TRUE.equals(o.get("set_paid"))) {
      if ("pending".equals(o.get("status"))) o.put("status", "processing");
      o.put("date_paid", now());
    }
    giveIds(o);
    normalize(c, o, true);
    list(c).add(o);
    return out(c, o);
  }

  static String slug(Object name) { return str(name).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"); }

  // The data file's defaults for every object of the collection that lacks them ("$now": the time).
  void fill(String c, Map o) {
    Map<String, Object> d = (Map) defaults.getOrDefault(template(c), Map.of());
    for (Map.Entry<String, Object> e : d.entrySet())
      if (!o.containsKey(e.getKey())) o.put(e.getKey(), "$now".equals(e.getValue()) ? now() : Json.parse(Json.write(e.getValue())));
  }

  Object update(String c, Map o, Object body) {
    Map b = asMap(body);
    b.remove(keyField(c));
    merge(o, b);
    if (o.containsKey("date_modified")) o.put("date_modified", now());
    giveIds(o);
    normalize(c, o, b.keySet().stream().anyMatch(k -> str(k).endsWith("_lines") || k.equals("line_items")));
    return out(c, o);
  }

  // The object is removed whatever force says, unlike WooCommerce, which without force=true moves
  // products, orders and coupons to the trash and refuses resources that have no trash.
  Object delete(String c, Map o) {
    list(c).remove(o);
    String prefix = c + "/" + str(o.get(keyField(c))) + "/";
    store.keySet().removeIf(k -> k.startsWith(prefix));
    return out(c, o);
  }

  // Items are not counted here, unlike WooCommerce, which by default refuses a batch request of
  // more than 100 items in all.
  Object batch(String c, Object body) {
    Map b = asMap(body);
    Map<String, Object> res = new LinkedHashMap<>();
    for (String op : List.of("create", "update", "delete")) {
      if (!b.containsKey(op)) continue;
      if (!(b.get(op) instanceof List)) throw badBody();
      List<Object> done = new ArrayList<>();
      for (Object item : (List) b.get(op)) {
        Object id = item instanceof Map ? ((Map) item).get(keyField(c)) : item;
        try {
          Map o = op.equals("create") || id == null ? null : find(c, str(id));
          if (!op.equals("create") && o == null) throw notFound();
          done.add(op.equals("create") ? create(c, item) : op.equals("update") ? update(c, o, item) : delete(c, o));
        } catch (Err e) {
          done.add(obj("id", id == null ? 0L : id, "error", obj("code", e.code, "message", e.getMessage(), "data", obj("status", e.status))));
        }
      }
      res.put(op, done);
    }
    return res;
  }

  // Fields merge; an array of objects updates its members by id and appends the ones without id.
  static void merge(Map target, Map source) {
    for (Object k : source.keySet()) {
      Object s = source.get(k), t = target.get(k);
      if (s instanceof Map && t instanceof Map) {
        merge((Map) t, (Map) s);
      } else if (s instanceof List && t instanceof List && !((List) s).isEmpty() && ((List) s).stream().allMatch(x -> x instanceof Map)) {
        for (Map x : (List<Map>) s) {
          Optional<Map> old = ((List<Object>) t).stream().filter(y -> y instanceof Map && x.get("id") != null
              && str(((Map) y).get("id")).equals(str(x.get("id")))).map(y -> (Map) y).findFirst();
          if (old.isPresent()) merge(old.get(), x);
          else ((List) t).add(x);
        }
      } else {
        target.put(k, s);
      }
    }
  }

  // Members of arrays of objects (at any depth below the object itself) without an id get one.
  void giveIds(Object v) {
    for (Object x : v instanceof Map ? ((Map) v).values() : v instanceof List ? (List) v : List.of()) {
      if (v instanceof List && x instanceof Map && ((Map) x).get("id") == null) ((Map) x).put("id", nextSubId++);
      giveIds(x);
    }
  }

  static long maxId(Object v) {
    long max = v instanceof Map && ((Map) v).get("id") instanceof Number ? ((Number) ((Map) v).get("id")).longValue() : 0;
    for (Object x : v instanceof Map ? ((Map) v).values() : v instanceof List ? (List) v : List.of()) max = Math.max(max, maxId(x));
    return max;
  }

  static String now() { return LocalDateTime.now().format(TIME); }

  static double num(Object v) {
    try {
      return v instanceof Number ? ((Number) v).doubleValue() : v == null || str(v).isEmpty() ? 0 : Double.parseDouble(str(v));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

  static List<Map> maps(Object v) {
    List<Map> res = new ArrayList<>();
    if (v instanceof List) for (Object x : (List) v) if (x instanceof Map) res.add((Map) x);
    return res;
  }

  void normalize(String c, Map o, boolean lines) {
    if (c.equals("products") || template(c).equals("products/*/variations")) { // price follows sale/regular price
      String sale = o.get("sale_price") == null ? "" : str(o.get("sale_price"));
      if (!"variable".equals(o.get("type"))) o.put("price", sale.isEmpty() ? str(o.getOrDefault("regular_price", "")) : sale);
      o.put("on_sale", !sale.isEmpty());
    } else if (c.equals("orders") && lines) {
      recalc(o);
    }
  }

  // Order totals from its lines; a line item without a total is priced from its product or variation.
  void recalc(Map o) {
    double items = 0, tax = 0, ship = 0, shipTax = 0, fees = 0, discount = 0, discountTax = 0;
    Map<String, double[]> byRate = new HashMap<>(); // rate id -> {cart tax, shipping tax}
    for (Map li : maps(o.get("line_items"))) {
      String pid = str(li.get("product_id")), vid = str(li.getOrDefault("variation_id", 0));
      Map product = find("products", pid), p = vid.equals("0") ? product : find("products/" + pid + "/variations", vid);
      if (li.get("total") == null && p != null) {
        double price = num(p.get("price")), qty = li.get("quantity") == null ? 1 : num(li.get("quantity"));
        li.putIfAbsent("name", product.get("name"));
        li.putAll(obj("sku", p.get("sku"), "price", price, "subtotal", money(price * qty), "total", money(price * qty)));
      }
      li.putIfAbsent("quantity", 1L);
      for (String f : List.of("subtotal_tax", "total_tax")) li.putIfAbsent(f, "0.00");
      for (String f : List.of("taxes", "meta_data")) li.putIfAbsent(f, new ArrayList<>());
      items += num(li.get("total"));
      tax += num(li.get("total_tax"));
      discount += num(li.get("subtotal")) - num(li.get("total"));
      discountTax += num(li.get("subtotal_tax")) - num(li.get("total_tax"));
      for (Map t : maps(li.get("taxes"))) byRate.computeIfAbsent(str(t.get("id")), k -> new double[2])[0] += num(t.get("total"));
    }
    for (Map s : maps(o.get("shipping_lines"))) {
      ship += num(s.get("total"));
      shipTax += num(s.get("total_tax"));
      for (Map t : maps(s.get("taxes"))) byRate.computeIfAbsent(str(t.get("id")), k -> new double[2])[1] += num(t.get("total"));
    }
    for (Map f : maps(o.get("fee_lines"))) {
      fees += num(f.get("total"));
      tax += num(f.get("total_tax"));
      for (Map t : maps(f.get("taxes"))) byRate.computeIfAbsent(str(t.get("id")), k -> new double[2])[0] += num(t.get("total"));
    }
    for (Map t : maps(o.get("tax_lines"))) {
      double[] r = byRate.getOrDefault(str(t.get("rate_id")), new double[2]);
      t.putAll(obj("tax_total", money(r[0]), "shipping_tax_total", money(r[1])));
    }
    o.putAll(obj("discount_total", money(discount), "discount_tax", money(discountTax), "shipping_total", money(ship), "shipping_tax", money(shipTax),
        "cart_tax", money(tax), "total_tax", money(tax + shipTax), "total", money(items + fees + ship + tax + shipTax)));
  }

  List<Map> children(String path) { return store.get(path) instanceof List ? list(path) : List.of(); }

  // The answer for one object, with the fields WooCommerce derives from other objects.
  Map out(String c, Map o) {
    Map res = new LinkedHashMap(o);
    String id = str(o.get("id"));
    if (c.equals("products") && "variable".equals(o.get("type"))) {
      List<Map> vars = children("products/" + id + "/variations");
      res.put("variations", vars.stream().map(v -> v.get("id")).toList());
      vars.stream().map(v -> str(v.get("price"))).filter(s -> !s.isEmpty()).min(Comparator.comparingDouble(Double::parseDouble))
          .ifPresent(p -> res.put("price", p));
    } else if (c.equals("orders")) {
      res.put("refunds", children("orders/" + id + "/refunds").stream()
          .map(r -> obj("id", r.get("id"), "reason", r.get("reason"), "total", money(-num(r.get("amount"))))).toList());
    }
    return res;
  }

  Object runTool(Map tool) {
    if (tool == null) throw new Err(404, "woocommerce_rest_system_status_tool_invalid_id", "Invalid tool ID.");
    tool.putAll(obj("success", true, "message", tool.get("name") + ": done.")); // the list shows the last run
    return tool;
  }

  // ---- reports ----

  Object report(String p, Map<String, String> q) {
    switch (p) {
      case "reports/sales": return List.of(sales(q));
      case "reports/top_sellers": return topSellers(q);
      case "reports/orders/totals":
        return totals(list("orders"), o -> str(o.get("status")), "pending", "Pending payment", "processing", "Processing",
            "on-hold", "On hold", "completed", "Completed", "cancelled", "Cancelled", "refunded", "Refunded", "failed", "Failed");
      case "reports/products/totals":
        return totals(list("products"), o -> str(o.get("type")), "external", "External/Affiliate product",
            "grouped", "Grouped product", "simple", "Simple product", "variable", "Variable product");
      case "reports/customers/totals":
        return totals(list("customers"), o -> Boolean.TRUE.equals(o.get("is_paying_customer")) ? "paying" : "non_paying",
            "paying", "Paying customer", "non_paying", "Non-paying customer");
      case "reports/coupons/totals":
        return totals(list("coupons"), o -> str(o.get("discount_type")), "percent", "Percentage discount",
            "fixed_cart", "Fixed cart discount", "fixed_product", "Fixed product discount");
      case "reports/reviews/totals":
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 5; i++) names.addAll(List.of("rated_" + i + "_out_of_5", "Rated " + i + " out of 5"));
        return totals(list("products/reviews"), o -> "rated_" + str(o.get("rating")) + "_out_of_5", names.toArray(new String[0]));
      default: throw noRoute();
    }
  }

  static List<Object> totals(List<Map> objs, Function<Map, String> slug, String... names) {
    List<Object> res = new ArrayList<>();
    for (int i = 0; i < names.length; i += 2) {
      String s = names[i];
      res.add(obj("slug", s, "name", names[i + 1], "total", objs.stream().filter(o -> s.equals(slug.apply(o))).count()));
    }
    return res;
  }

  // Paid and on-hold orders created in the period asked (date_min/date_max or period; all time by
  // default); range receives the period's first and last day (null when open).
  List<Map> salesOrders(Map<String, String> q, LocalDate[] range) {
    LocalDate today = LocalDate.now();
    Map<String, LocalDate[]> periods = Map.of("week", new LocalDate[] { today.minusDays(6), today },
        "month", new LocalDate[] { today.withDayOfMonth(1), today }, "year", new LocalDate[] { today.withDayOfYear(1), today },
        "last_month", new LocalDate[] { today.minusMonths(1).withDayOfMonth(1), today.withDayOfMonth(1).minusDays(1) });
    System.arraycopy(periods.getOrDefault(q.getOrDefault("period", ""), range), 0, range, 0, 2);
    try {
      if (q.containsKey("date_min")) range[0] = LocalDate.parse(q.get("date_min").substring(0, 10));
      if (q.containsKey("date_max")) range[1] = LocalDate.parse(q.get("date_max").substring(0, 10));
    } catch (RuntimeException e) {
      throw new Err(400, "rest_invalid_param", "Invalid parameter(s): date_min, date_max");
    }
    List<Map> res = new ArrayList<>();
    for (Map o : list("orders")) {
      LocalDate d = LocalDate.parse(str(o.get("date_created")).substring(0, 10));
      if (Set.of("completed", "processing", "on-hold").contains(o.get("status")) && (range[0] == null || !d.isBefore(range[0]))
          && (range[1] == null || !d.isAfter(range[1]))) res.add(o);
    }
    return res;
  }

  Map sales(Map<String, String> q) {
    LocalDate[] range = new LocalDate[2];
    List<Map> orders = salesOrders(q, range);
    String[] fields = { "sales", "orders", "items", "tax", "shipping", "discount", "refunds" };
    double[] sum = new double[fields.length];
    TreeMap<String, double[]> days = new TreeMap<>();
    for (Map o : orders) {
      double[] v = { num(o.get("total")), 1, maps(o.get("line_items")).stream().mapToDouble(li -> num(li.get("quantity"))).sum(),
          num(o.get("total_tax")), num(o.get("shipping_total")), num(o.get("discount_total")),
          children("orders/" + str(o.get("id")) + "/refunds").stream().mapToDouble(r -> num(r.get("amount"))).sum() };
      double[] day = days.computeIfAbsent(str(o.get("date_created")).substring(0, 10), k -> new double[fields.length]);
      for (int i = 0; i < v.length; i++) {
        sum[i] += v[i];
        day[i] += v[i];
      }
    }
    Map<String, Object> totals = new LinkedHashMap<>();
    days.forEach((d, v) -> totals.put(d, obj("sales", money(v[0]), "orders", (long) v[1], "items", (long) v[2],
        "tax", money(v[3]), "shipping", money(v[4]), "discount", money(v[5]))));
    LocalDate first = range[0] != null ? range[0] : days.isEmpty() ? LocalDate.now() : LocalDate.parse(days.firstKey());
    LocalDate last = range[1] != null ? range[1] : days.isEmpty() ? first : LocalDate.parse(days.lastKey());
    double net = sum[0] - sum[4] - sum[3] - sum[6];
    return obj("total_sales", money(sum[0]), "net_sales", money(net),
        "average_sales", money(net / Math.max(1, last.toEpochDay() - first.toEpochDay() + 1)),
        "total_orders", (long) sum[1], "total_items", (long) sum[2], "total_tax", money(sum[3]), "total_shipping", money(sum[4]),
        "total_refunds", new BigDecimal(money(sum[6])), "total_discount", new BigDecimal(money(sum[5])),
        "totals_grouped_by", "day", "totals", totals);
  }

  List<Object> topSellers(Map<String, String> q) {
    Map<String, long[]> qty = new LinkedHashMap<>();
    for (Map o : salesOrders(q, new LocalDate[2]))
      for (Map li : maps(o.get("line_items"))) qty.computeIfAbsent(str(li.get("product_id")), k -> new long[1])[0] += (long) num(li.get("quantity"));
    List<Object> res = new ArrayList<>();
    qty.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0])).forEach(e -> {
      Map p = find("products", e.getKey());
      res.add(obj("title", p == null ? "" : p.get("name"), "product_id", Long.parseLong(e.getKey()), "quantity", e.getValue()[0]));
    });
    return res;
  }

  // ---- JSON: objects are LinkedHashMaps, arrays Lists, whole numbers Longs, other numbers BigDecimals ----

  static final class Json {
    final String s;
    int i;

    Json(String s) {
      this.s = s;
    }

    static Object parse(String s) {
      Json j = new Json(s);
      try {
        Object v = j.value();
        if (j.eat('\0') || j.i != s.length()) throw badBody();
        return v;
      } catch (IndexOutOfBoundsException | NumberFormatException | ClassCastException e) {
        throw badBody();
      }
    }

    boolean eat(char c) {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
      if (i >= s.length() || s.charAt(i) != c) return false;
      i++;
      return true;
    }

    void expect(char c) {
      if (!eat(c)) throw badBody();
    }

    Object value() {
      if (eat('{')) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (eat('}')) return m;
        do {
          String k = (String) value();
          expect(':');
          m.put(k, value());
        } while (eat(','));
        expect('}');
        return m;
      }
      if (eat('[')) {
        List<Object> l = new ArrayList<>();
        if (eat(']')) return l;
        do l.add(value()); while (eat(','));
        expect(']');
        return l;
      }
      if (eat('"')) {
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"';) {
          if (c == '\\') {
            c = s.charAt(i++);
            int at = "bfnrt".indexOf(c);
            if (c == 'u') {
              c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
              i += 4;
            } else if (at >= 0) {
              c = "\b\f\n\r\t".charAt(at);
            }
          }
          b.append(c);
        }
        return b.toString();
      }
      for (Object lit : new Object[] { true, false, null }) {
        if (s.startsWith(String.valueOf(lit), i)) {
          i += String.valueOf(lit).length();
          return lit;
        }
      }
      int start = i;
      while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
      String n = s.substring(start, i);
      if (n.isEmpty()) throw badBody();
      return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : new BigDecimal(n);
    }

    static String write(Object v) {
      StringBuilder b = new StringBuilder();
      write(v, b);
      return b.toString();
    }

    static void write(Object v, StringBuilder b) {
      if (v instanceof Map || v instanceof Collection) {
        boolean map = v instanceof Map;
        b.append(map ? '{' : '[');
        for (Object x : map ? ((Map) v).entrySet() : (Collection) v) {
          if (b.charAt(b.length() - 1) != (map ? '{' : '[')) b.append(',');
          if (map) {
            write(String.valueOf(((Map.Entry) x).getKey()), b);
            b.append(':');
            x = ((Map.Entry) x).getValue();
          }
          write(x, b);
        }
        b.append(map ? '}' : ']');
      } else if (v instanceof String) {
        b.append('"');
        for (char c : ((String) v).toCharArray()) {
          if (c == '"' || c == '\\') b.append('\\').append(c);
          else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
          else b.append(c);
        }
        b.append('"');
      } else {
        b.append(v instanceof Double ? str(BigDecimal.valueOf((Double) v)) : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v);
      }
    }
  }
}
