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
import java.util.LinkedHashMap;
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
  public String getProperty(String name) {
    Object value = settings.get(name.toLowerCase());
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
   * A pooled core goes back to its pool without its temp tables; it is closed until the pool
   * hands it out again.
   */
  public void close() {
    boolean wasOpen = !closed;
    closed = true;
    restTempTables = new TempTables();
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

  // region rest
  private final Hashtable<String, TableInfo> restTables = new Hashtable<String, TableInfo>();
  private final Hashtable<String, Object> restSettings = new Hashtable<String, Object>();
  private final SharedCache restCache = new SharedCache();
  private TempTables restTempTables = new TempTables();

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
    if (TempTables.isTemp(statement.getTable())) return openTempCursor(statement, table);
    if (!table.hasScript("GET") && !table.getScript("").isEmpty()) return openSystemCursor(statement, table);
    for (Hashtable<String, String> step : table.getScript("GET")) {
      if ("rsb:throw".equals(step.get("#tag"))) {
        throw new DriverException(step.get("code"), step.get("desc"));
      }
      if ("woocommerceadoSelect".equalsIgnoreCase(step.get("op")) && !TextUtil.isEmpty(table.getProperty("other:apiPath"))) {
        return new RowCursor(this, statement, table, statement.getConditions());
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
      http.setRequestType(Arrays.asList(HttpEngine.VERBS).indexOf(settings.getMethod().toUpperCase()));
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

  // region sql
  /**
   * Runs one SQL statement with its ? values in order.
   */
  public StatementResult execute(String sql, Object[] params) throws DriverException {
    QueryStatement stmt = SqlParser.parse(sql, params, null);
    if (stmt.getType() != QueryType.EXEC && "sys_data".equalsIgnoreCase(stmt.getTable())) onSysDataTable(stmt);
    if (stmt.getType() == QueryType.INSERT || stmt.getType() == QueryType.UPDATE || stmt.getType() == QueryType.DELETE) return executeWrite(stmt);
    if (stmt.getType() == QueryType.EXEC) return executeProcedure(stmt);
    return select(stmt);
  }

  /**
   * Runs a parsed SELECT; an error that is not the engine's own becomes one with its message.
   */
  StatementResult select(QueryStatement stmt) throws DriverException {
    try {
      return new JdbcContext(this).select(stmt);
    } catch (DriverException e) {
      throw e;
    } catch (Exception e) {
      throw new DriverException("500", String.valueOf(e.getMessage()), e);
    }
  }
  // endregion

  // region writes
  /**
   * Runs INSERT, UPDATE or DELETE. An INSERT into "X#TEMP" keeps its row in the connection's temp
   * tables (nothing is sent). On a table the operation of its POST, MERGE or DELETE script writes
   * each row the statement names, or the rows of a temp table through the table's batch path; the
   * count is the number of rows written.
   */
  public StatementResult executeWrite(QueryStatement stmt) throws DriverException {
    if (TempTables.isTemp(stmt.getTable())) {
      return new StatementResult(insertTemp(stmt));
    }
    TableInfo table = DriverUtil.loadTableConfig(this, stmt.getTable(), true);
    DriverUtil.checkScript(table, stmt.getType());
    if (stmt.getSource() != null) {
      return new StatementResult(writeBatch(stmt, table));
    }
    List<Map<String, String>> targets = writeTargets(stmt, table);
    // each row's body reads and releases the temp tables its values name: they are put back for the next row
    Hashtable<String, PropertyMap[]> temps = new Hashtable<String, PropertyMap[]>();
    for (Object value : stmt.getValues().values()) {
      if (value instanceof String && TextUtil.contains((String)value, "#temp", true)) {
        temps.put((String)value, TempTables.read(restTempTables, (String)value, "", "", false, true));
      }
    }
    try {
      for (int i = 0; i < targets.size(); i++) {
        for (Map.Entry<String, PropertyMap[]> temp : temps.entrySet()) {
          for (PropertyMap row : i > 0 ? temp.getValue() : new PropertyMap[0]) {
            TempTables.insert(restTempTables, temp.getKey(), row);
          }
        }
        RestOperation.forWrite(this, stmt, table).writeRow(stmt.getValues(), targets.get(i));
      }
    } finally {
      for (String name : temps.keySet()) {
        TempTables.release(restTempTables, name);
      }
    }
    return new StatementResult(targets.size());
  }

  /**
   * The criteria of each row a write changes: none for INSERT (its values fill the path); for
   * UPDATE and DELETE the row's key columns, from the WHERE when it is their equalities alone, else
   * read first by a SELECT of the rows the WHERE selects.
   */
  private List<Map<String, String>> writeTargets(QueryStatement stmt, TableInfo table) throws DriverException {
    List<Map<String, String>> targets = new ArrayList<Map<String, String>>();
    if (stmt.getType() == QueryType.INSERT) {
      targets.add(new Hashtable<String, String>());
      return targets;
    }
    QueryStatement keys = new QueryStatement(QueryType.SELECT);
    keys.setTable(stmt.getTable());
    keys.getTables().add(new TableReference(stmt.getTable(), null));
    Map<String, String> given = new LinkedHashMap<String, String>();
    for (ColumnInfo column : RestOperation.rowKey(table)) {
      keys.getColumns().add(new ColumnExpression(null, column.getName(), null));
      for (QueryParameter condition : stmt.getConditions()) {
        if (condition.getOperator() == FilterOperator.EQUAL && condition.getValue() != null && condition.getName().equalsIgnoreCase(column.getName())) {
          given.put(column.getName(), condition.getValue());
        }
      }
    }
    if (given.size() == keys.getColumns().size() && given.size() == stmt.getConditions().size() && conjuncts(stmt.getWhere()) == given.size()) {
      targets.add(given);
      return targets;
    }
    keys.setWhere(stmt.getWhere());
    StatementResult result = select(keys);
    for (Object[] row : result.getRows()) {
      Map<String, String> target = new LinkedHashMap<String, String>();
      for (int i = 0; i < row.length; i++) {
        target.put(keys.getColumns().get(i).getName(), QueryStatement.toText(row[i]));
      }
      targets.add(target);
    }
    return targets;
  }

  private static int conjuncts(Expression e) {
    if (e instanceof BinaryExpression && ((BinaryExpression)e).getOperator() == LogicalOperator.And) {
      return conjuncts(((BinaryExpression)e).getLeft()) + conjuncts(((BinaryExpression)e).getRight());
    }
    return e == null ? 0 : 1;
  }

  /**
   * A batch write: the rows of the source temp table, each column written read from the source
   * column the statement names for it (the key, path and ReferenceNumber columns from their own
   * names), in groups by the values that fill the path's {placeholders}. The temp tables are
   * released after.
   */
  private int writeBatch(QueryStatement stmt, TableInfo table) throws DriverException {
    if (!TempTables.isTemp(stmt.getSource())) {
      throw Errors.create("500", "The rows of a batch {0} come from a temp table (X#TEMP), not from {1}.", stmt.getType(), stmt.getSource());
    }
    List<String> names = new ArrayList<String>();
    List<String> sources = new ArrayList<String>();
    for (Map.Entry<String, Object> value : stmt.getValues().entrySet()) {
      names.add(value.getKey().toLowerCase());
      sources.add((String)value.getValue());
    }
    List<String> path = new ArrayList<String>();
    for (ColumnInfo column : table.getColumns()) {
      String name = column.getName().toLowerCase();
      if (RestOperation.isPlaceholder(table, column)) {
        path.add(name);
      }
      boolean extra = stmt.getType() == QueryType.INSERT ? path.contains(name) : RestOperation.rowKey(table).contains(column);
      if ((extra || (name.equals("referencenumber") && stmt.getType() != QueryType.DELETE)) && !names.contains(name)) {
        names.add(name);
        sources.add(name);
      }
    }
    PropertyMap[] rows = TempTables.read(restTempTables, stmt.getSource(), "", "", false, true);
    Map<String, List<PropertyMap>> groups = new LinkedHashMap<String, List<PropertyMap>>();
    Map<String, Map<String, String>> criteria = new Hashtable<String, Map<String, String>>();
    for (PropertyMap row : rows) {
      Map<String, String> values = new LinkedHashMap<String, String>();
      for (String name : path) {
        String value = row.get(sources.get(names.indexOf(name)));
        if (value != null) {
          values.put(name, value);
        }
      }
      groups.computeIfAbsent(values.toString(), key -> new ArrayList<PropertyMap>()).add(row);
      criteria.put(values.toString(), values);
    }
    int count = 0;
    try {
      for (String group : groups.keySet()) {
        TempTables.Reader reader = new TempTables.Reader(groups.get(group), names.toArray(new String[0]), sources.toArray(new String[0]));
        count += RestOperation.forWrite(this, stmt, table).writeBatch(reader, criteria.get(group));
      }
    } finally {
      TempTables.release(restTempTables, stmt.getSource());
      for (PropertyMap row : rows) {
        for (String name : row.getNames()) {
          if (TextUtil.contains(row.get(name), "#temp", true)) {
            TempTables.release(restTempTables, row.get(name));
          }
        }
      }
    }
    return count;
  }

  private int insertTemp(QueryStatement stmt) throws DriverException {
    if (stmt.getType() != QueryType.INSERT || stmt.getSource() != null) {
      throw Errors.create("500", "A temp table takes INSERT INTO {0} (...) VALUES (...) only.", stmt.getTable());
    }
    TableInfo table = DriverUtil.loadTempSchema(this, stmt.getTable());
    PropertyMap row = new PropertyMap();
    for (Map.Entry<String, Object> value : stmt.getValues().entrySet()) {
      ColumnInfo column = table.getColumn(value.getKey());
      if (column == null) {
        throw Errors.create("500", "Column {0} does not exist in table {1}.", value.getKey(), table.getName());
      }
      row.put(column.getName(), QueryStatement.toText(value.getValue()));
    }
    TempTables.insert(restTempTables, stmt.getTable(), row);
    return 1;
  }

  /**
   * The rows of a temp table for SELECT, each value as its column's type.
   */
  private RowCursor openTempCursor(QueryStatement statement, TableInfo table) {
    List<DataRow> rows = new ArrayList<DataRow>();
    for (PropertyMap temp : TempTables.read(restTempTables, statement.getTable(), "", "", false, true)) {
      DataRow row = new DataRow();
      for (ColumnInfo column : table.getColumns()) {
        if (!column.isOutput()) {
          row.put(column.getName(), DriverUtil.toValue(temp.get(column.getName()), column.getDataType()));
        }
      }
      rows.add(row);
    }
    return new RowCursor(rows);
  }
  // endregion

  // region procedures
  /**
   * Runs EXEC of a stored procedure (an .rsb document). A required input
   * left out is refused; then the procedure's top-level script runs: rsb:set sets an input
   * (operationName) and each op runs in turn: woocommerceadoExecuteOperation (ProcedureOperation),
   * coreClearMetadataCache (drops the schemas read on this connection) and coreInstallLicense (no
   * licence check can be had here: always refused, nothing written). The answer holds the
   * procedure's output columns in one row.
   */
  private StatementResult executeProcedure(QueryStatement stmt) throws DriverException {
    TableInfo procedure = findTable(stmt.getTable());
    if (procedure == null || !procedure.isProcedure()) {
      throw new DriverException("500", TextUtil.format("The stored procedure {0} does not exist.", stmt.getTable()));
    }
    Hashtable<String, String> inputs = new Hashtable<String, String>();
    for (Map.Entry<String, Object> value : stmt.getValues().entrySet()) {
      if (value.getValue() != null) {
        inputs.put(value.getKey().toLowerCase(), QueryStatement.toText(value.getValue()));
      }
    }
    for (ColumnInfo column : procedure.getColumns()) {
      if (column.isInput() && column.isRequired() && TextUtil.isEmpty(inputs.get(column.getName().toLowerCase()))) {
        throw new DriverException("500", TextUtil.format("The input {0} of {1} is required.", column.getName(), procedure.getName()));
      }
    }
    Hashtable<String, String> outputs = new Hashtable<String, String>();
    for (Hashtable<String, String> step : procedure.getScript("")) {
      String op = TextUtil.ifEmpty(step.get("op"), "");
      if ("rsb:set".equals(step.get("#tag"))) {
        inputs.put(step.get("attr").toLowerCase(), step.get("value"));
      } else if (op.equalsIgnoreCase("woocommerceadoExecuteOperation")) {
        outputs = new ProcedureOperation(this, stmt, procedure).execute(inputs);
      } else if (op.equalsIgnoreCase("coreClearMetadataCache")) {
        restTables.clear();
      } else if (op.equalsIgnoreCase("coreInstallLicense")) {
        throw new DriverException("500", "No licence can be installed: this driver has no licence check that accepts a key. Nothing was written.");
      }
    }
    List<ResultColumn> columns = new ArrayList<ResultColumn>();
    List<Object> row = new ArrayList<Object>();
    for (ColumnInfo column : procedure.getColumns()) {
      if (column.isOutput()) {
        columns.add(new ResultColumn(column.getName(), column.getName(), column.getDataType(), procedure.getName()));
        row.add(DriverUtil.toValue(outputs.get(column.getName()), column.getDataType()));
      }
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    if (!columns.isEmpty()) {
      rows.add(row.toArray());
    }
    return new StatementResult(columns.toArray(new ResultColumn[0]), rows, true);
  }

  /**
   * A statement on sys_data runs on the table that its Table input names (in the WHERE, or among
   * an INSERT's values), without that input.
   */
  private void onSysDataTable(QueryStatement stmt) throws DriverException {
    String name = null;
    for (QueryParameter condition : stmt.getConditions()) {
      if (condition.getName().equalsIgnoreCase("Table") && condition.getOperator() == FilterOperator.EQUAL) {
        name = condition.getValue();
      }
    }
    for (String column : new ArrayList<String>(stmt.getValues().keySet())) {
      if (column.equalsIgnoreCase("Table")) {
        name = QueryStatement.toText(stmt.getValues().remove(column));
      }
    }
    if (TextUtil.isEmpty(name)) {
      throw new DriverException("500", "The input Table of sys_data is required.");
    }
    if (!stmt.getTables().isEmpty()) {
      TableReference from = stmt.getTables().get(0);
      stmt.getTables().set(0, new TableReference(name, from.getName().equals(from.getTableName()) ? null : from.getName()));
    }
    stmt.setTable(name);
    stmt.setWhere(withoutTableInput(stmt.getWhere()));
  }

  private static Operand withoutTableInput(Operand e) {
    if (e instanceof BinaryExpression && ((BinaryExpression)e).getOperator() == LogicalOperator.And) {
      Operand left = withoutTableInput(((BinaryExpression)e).getLeft());
      Operand right = withoutTableInput(((BinaryExpression)e).getRight());
      return left == null ? right : right == null ? left : new BinaryExpression(left, LogicalOperator.And, right);
    }
    boolean input = e instanceof Comparison && ((Comparison)e).getColumn() != null && ((Comparison)e).getColumn().getName().equalsIgnoreCase("Table");
    return input ? null : e;
  }

  /**
   * The rows of a system table (no GET script; its top-level script names the op), built here:
   * woocommerceadoListTables (sys_tables: every table by title, procedures, hidden documents and
   * those without a script left out), woocommerceadoListColumns (sys_tablecolumns: the columns of the TableName
   * given, or of every table), coreListIndexes (sys_indexes: the key columns) and
   * woocommerceadoTestConnection (sys_connect: one request to the store; one empty row when it
   * is answered).
   */
  private RowCursor openSystemCursor(QueryStatement statement, TableInfo table) throws Exception {
    String op = null;
    for (Hashtable<String, String> step : table.getScript("")) {
      op = op == null ? step.get("op") : op;
    }
    op = TextUtil.ifEmpty(op, "");
    List<DataRow> rows = new ArrayList<DataRow>();
    if (op.equalsIgnoreCase("woocommerceadoTestConnection")) {
      new ProcedureOperation(this, statement, table).testConnection();
      rows.add(new DataRow());
      return new RowCursor(rows);
    }
    boolean tables = op.equalsIgnoreCase("woocommerceadoListTables");
    boolean columns = op.equalsIgnoreCase("woocommerceadoListColumns");
    if (!tables && !columns && !op.equalsIgnoreCase("coreListIndexes")) {
      throw new DriverException("500", TextUtil.format("The table {0} can not be read.", table.getName()));
    }
    String only = null;
    for (QueryParameter condition : statement.getConditions()) {
      if (columns && condition.getName().equalsIgnoreCase("TableName") && condition.getOperator() == FilterOperator.EQUAL) {
        only = condition.getValue();
      }
    }
    List<TableInfo> all = new ArrayList<TableInfo>(TableInfo.listAll());
    all.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    for (TableInfo t : all) {
      if (t.isProcedure() || TextUtil.toBoolean(t.getProperty("other:ishidden"), false) || (!t.hasScript("GET") && t.getScript("").isEmpty())
          || (only != null && !only.equalsIgnoreCase(t.getName()))) {
        continue;
      }
      if (tables) {
        DataRow row = new DataRow();
        row.put("Id", t.getName());
        row.put("SchemaName", "WooCommerce");
        row.put("CatalogName", "WooCommerce");
        row.put("TableType#", t.hasScript("POST") || t.hasScript("MERGE") || t.hasScript("DELETE") ? "TABLE" : "VIEW");
        row.put("TableName", t.getName());
        rows.add(row);
        continue;
      }
      for (ColumnInfo column : t.getColumns()) {
        if (column.isInput() || column.isOutput() || (!columns && !column.isKey())) {
          continue;
        }
        DataRow row = new DataRow();
        if (!columns) {
          row.put("IndexName", "PK_" + t.getName());
          row.put("CatalogName", "WooCommerce");
          row.put("SchemaName", "WooCommerce");
          row.put("IsUnique", Boolean.TRUE);
          row.put("IsPrimary", Boolean.TRUE);
        }
        row.put("TableName", t.getName());
        row.put("ColumnName", column.getName());
        row.put(columns ? "SystemDataType" : "Type", TextUtil.ifEmpty(column.getAttribute("xs:type"), "string"));
        if (columns) {
          row.put("IsKey", column.isKey());
          row.put("IsReadOnly", column.isReadOnly());
          row.put("Description", TextUtil.ifEmpty(column.getAttribute("desc"), column.getAttribute("description")));
        }
        rows.add(row);
      }
    }
    return new RowCursor(rows);
  }
  // endregion
}
