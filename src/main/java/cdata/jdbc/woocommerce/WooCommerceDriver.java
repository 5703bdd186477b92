/*
 * A JDBC driver that registers itself with DriverManager when the class loads and accepts URLs
 * starting with either of two fixed prefixes, optionally preceded by one of the DriverAliases
 * names and a colon. connect turns the caller's Properties into normalized lower-case keys and
 * fills defaults, either from a hard-coded table or from an alias's PropertyCursor. It then lets
 * the settings parsed from the URL's connection string override both and hands the result to
 * ConnectionManager, wrapping the returned CoreConnection in a WooCommerceConnection.
 * getPropertyInfo describes 61 settings as DriverPropertyInfo entries in a fixed order, taking
 * values from the URL first, then from the supplied Properties, then from built-in defaults. The
 * static runtime key set through setRTK is shared by all later connect calls and fills the rtk
 * setting when neither the Properties nor the URL gave a non-empty one.
 */
package cdata.jdbc.woocommerce;

import IxnoRen.BaseDriver;
import IxnoRen.ConnectionManager;
import IxnoRen.ConnectionStringParser;
import IxnoRen.CoreConnection;
import IxnoRen.DriverAliases;
import IxnoRen.DriverSetting;
import IxnoRen.DriverSettings;
import IxnoRen.JdbcUtil;
import IxnoRen.LicenseHelper;
import IxnoRen.Localization;
import IxnoRen.LogCategory;
import IxnoRen.ProductInfo;
import IxnoRen.PropertyCursor;
import IxnoRen.StringUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Extends BaseDriver, whose checkPropertyName is applied to every normalized property key, and
 * implements java.sql.Driver. Instances hold no fields of their own. The only mutable state is the
 * static runtime key, so every instance, including the one registered at class load, behaves the
 * same.
 */
public class WooCommerceDriver extends BaseDriver implements Driver {
  /**
   * Alias names used as URL prefixes in the form alias + ":" + driver prefix. Every scan over this
   * array starts at the second entry, so the first entry never matches a URL. Each comparison is
   * made against the lower-cased URL without lower-casing the alias, so an alias containing
   * upper-case letters can never match.
   */
  private static final String[] urlAliases = DriverAliases.NAMES;

  /**
   * Process-wide runtime key, null until setRTK is called. getRTK returns it in preference to a
   * looked-up key. connect copies it into the rtk setting only when the caller and the URL left
   * that setting missing or empty.
   */
  private static String runtimeKey = null;

  static {
    // Sets the Localization language to "en" before the driver is registered, so the language is
    // in place before any connect call can run.
    Localization.setLanguage("en");

    // Registration happens once per class load, e.g. when Class.forName loads this class. Any
    // exception, including an SQLException from DriverManager.registerDriver, is swallowed so that
    // loading the class never fails. In that case the driver is simply absent from DriverManager,
    // and connect can still be called on an instance made directly.
    try {
      DriverManager.registerDriver(new WooCommerceDriver());
    } catch (Exception e) {
      // Ignore
    }
  }

  /**
   * Does no work. getRTK builds an instance only to reach its class object, and creating one does
   * not register it again, because registration lives in the static initializer.
   */
  public WooCommerceDriver() throws SQLException {}

  /**
   * Stores the key in the static field without validating it; checkRTK can test a key first.
   * Passing null makes getRTK fall back to the license lookup again.
   */
  public static void setRTK(String runtimeKey) {
    WooCommerceDriver.runtimeKey = runtimeKey;
  }

  /**
   * Returns the explicitly set key if there is one, otherwise the key LicenseHelper.findRuntimeKey
   * finds for this driver class. It never returns null: when both are missing, the result is the
   * empty string. Exceptions thrown by the lookup propagate to the caller.
   */
  public static String getRTK() throws Exception {
    String key = runtimeKey;
    if (key == null) {
      // The fresh driver instance only supplies getClass(). The int array of length 1 is passed as
      // the LicenseHelper signature requires, and its contents are not read afterwards.
      key = LicenseHelper.findRuntimeKey(14, (new WooCommerceDriver()).getClass(), new int[1]);
    }
    if (key == null) {
      key = "";
    }
    return key;
  }

  /**
   * True only when LicenseHelper.verifyRuntimeKey returns exactly 0 for the given key; any other
   * return value means false. The key is not stored, so a successful check has no effect on
   * connect.
   */
  public static boolean checkRTK(String key) {
    return (LicenseHelper.verifyRuntimeKey(14, null, key) == 0);
  }

  /**
   * Accepts, case-insensitively, the longer prefix always and the shorter prefix unless the system
   * property read through StringUtil.getSystemProperty parses as true. It also accepts either
   * prefix after an alias and a colon. Null and empty URLs return false instead of throwing.
   */
  @Override
  public boolean acceptsURL(String url) throws SQLException {
    // Boolean.parseBoolean yields true only for the text "true" in any case. The default "false",
    // a missing property or any other text keeps the shorter prefix usable. The lookup runs on
    // every call, so a change to the property affects the next check.
    boolean useOnlyCDataPrefix = Boolean.parseBoolean(StringUtil.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
    if (url != null && !url.isEmpty()) {
      // Only the URL is lower-cased, which is why the prefixes are written in lower case. A URL
      // whose scheme is written as JDBC in capitals, or whose prefix is in mixed case, still
      // matches.
      String urlLower = url.toLowerCase();
      if (urlLower.startsWith("jdbc:cdata:woocommerce:") || (!useOnlyCDataPrefix && urlLower.startsWith("jdbc:woocommerce:"))) {
        return true;
      }
      // Alias forms ignore the system property, so an alias followed by the shorter prefix is
      // accepted even when the plain shorter prefix is refused. The loop returns on the first
      // alias that matches either form.
      for (int i = 1; i < urlAliases.length; i++) {
        if (urlLower.startsWith(urlAliases[i] + ":jdbc:cdata:woocommerce:") || urlLower.startsWith(urlAliases[i] + ":jdbc:woocommerce:")) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Convenience overload that is not part of java.sql.Driver. It behaves exactly like connect with
   * an empty Properties, so every setting must come from the URL or from the defaults.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }

  /**
   * Returns a new list on each call, so callers may change it freely. The entries are already
   * lower case with no spaces or underscores, which matches the normalized form connect gives to
   * caller keys. connect adds them to the set of known names and copies each one the caller
   * supplied, without a default.
   */
  private static ArrayList<String> getKnownPropertyNames() {
    ArrayList<String> res = new ArrayList<String>();
    res.add("allowloadlocalinfile");
    res.add("allowlocalinfile");
    res.add("allownormalizebitasbool");
    res.add("allowreadonlycolumnsinupdate");
    res.add("appendzerosuffixtodecimal");
    res.add("booleanasbit");
    res.add("booleancolumnsize");
    res.add("cachecommandtimeout");
    res.add("cachedbhaspoolingenabled");
    res.add("cacheoptions");
    res.add("cacheschema");
    res.add("cachestatusconnection");
    res.add("cachestatusprovider");
    res.add("cachetransactionsize");
    res.add("charset");
    res.add("checkpromptmode");
    res.add("class");
    res.add("clientculture");
    res.add("connecttimeout");
    res.add("contentbidiformatstr");
    res.add("convertdatetimetogmt");
    res.add("culture");
    res.add("customizeddefaultcatalogname");
    res.add("customizeddefaultschemaname");
    res.add("customizedlog");
    res.add("database");
    res.add("datestringformat");
    res.add("datetimestringformat");
    res.add("dbtable");
    res.add("defaultbinarysize");
    res.add("defaultcolumnsize");
    res.add("defaultdecimalprecision");
    res.add("defaultdecimalscale");
    res.add("defaultlongvarcharcolumnsize");
    res.add("defaulttimestampscale");
    res.add("disabletelemetry");
    res.add("driver");
    res.add("driverconfigonly");
    res.add("emptydatevalue");
    res.add("enabledscripttypes");
    res.add("enableexecspschemaonlyquery");
    res.add("enableloosecriteriaevaluation");
    res.add("enablemultipesyncs");
    res.add("enablepowerbicriteriamodifier");
    res.add("encalgo");
    res.add("enciv");
    res.add("enckey");
    res.add("enckeylen");
    res.add("excludeembeddedschemas");
    res.add("executestoredprocforschema");
    res.add("fetchsize");
    res.add("hideconnectionstringinlog");
    res.add("hidecustomerdatainexceptions");
    res.add("hideproperties");
    res.add("identifierquotestring");
    res.add("ignoretypeerrors");
    res.add("ignoretypes");
    res.add("includesynonyms");
    res.add("invariantdecimalstring");
    res.add("jar");
    res.add("javatruststorepassword");
    res.add("javatruststorepath");
    res.add("javatruststoreprovider");
    res.add("javatruststoretype");
    res.add("jdbcdriverclassname");
    res.add("jdbcurl");
    res.add("logprefix");
    res.add("maxbinarysize");
    res.add("maxkeycolumnsize");
    res.add("maxprecision");
    res.add("maxthreads");
    res.add("metadatabidiformatstr");
    res.add("minimumdatetime");
    res.add("oauthencryptkey");
    res.add("odadriverclass");
    res.add("odajndiname");
    res.add("odapassword");
    res.add("odapropertyconfigid");
    res.add("odaurl");
    res.add("odauser");
    res.add("oemkey");
    res.add("password");
    res.add("pli");
    res.add("preferreddateformats");
    res.add("preferredtimeformats");
    res.add("preloaddatalocation");
    res.add("prompt");
    res.add("providerpermissions");
    res.add("pwd");
    res.add("query");
    res.add("querycache");
    res.add("remarksreporting");
    res.add("replaceinvaliddateswithnull");
    res.add("replaceinvalidtypeswithnull");
    res.add("replicateignoredeletederrors");
    res.add("replicateinterval");
    res.add("replicatestartdate");
    res.add("reportmetadataexceptions");
    res.add("resolveurl");
    res.add("returncatalog");
    res.add("returnschema");
    res.add("returnviewsastables");
    res.add("schemacacheduration");
    res.add("scope");
    res.add("selectmethod");
    res.add("setbigstringtryclob");
    res.add("sqldbmsname");
    res.add("sslcert");
    res.add("supportaccesslinkedmode");
    res.add("supportenhancedsql");
    res.add("supportnativedatatype");
    res.add("supportscatalogsintabledefinitions");
    res.add("supportsschemasintabledefinitions");
    res.add("testpooledconnection");
    res.add("throwskeynotfound");
    res.add("timestringformat");
    res.add("transactionasbatch");
    res.add("uid");
    res.add("usecacheinaccesslinkedmode");
    res.add("usecolumnlabelascolumnname");
    res.add("useinternalsecurityapi");
    res.add("useplatformsslvalidator");
    res.add("user");
    res.add("useragent");
    res.add("username");
    res.add("userviewsschemaname");
    res.add("validatestoredprocedureparameters");
    res.add("webservertimeout");
    return res;
  }

  /**
   * Builds a connection in four stages. First it picks the connection-string part of the URL and
   * the alias cursor, if any. Next it turns the caller's Properties into normalized settings with
   * defaults, a step skipped when ConnectionManager already pools that connection string. Then it
   * applies the settings parsed from the connection string over them, and finally it creates,
   * wraps and logs the connection. Example: Properties {"Page Size"="250"} with URL settings
   * "Pagesize=500" ends with pagesize = "500", since URL settings are applied last.
   */
  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null rather than throwing lets DriverManager move on to other registered drivers
    // for URLs this driver does not accept.
    if (!acceptsURL(url)) {
      return null;
    }
    // Holds the lower-case normalized names that checkPropertyName receives along with each caller
    // and URL key. The set is rebuilt on every call from these entries plus getKnownPropertyNames,
    // and duplicates collapse because it is a set.
    HashSet<String> knownProps = new HashSet<String>();
    knownProps.add("authscheme");
    knownProps.add("autocache");
    knownProps.add("batchsize");
    knownProps.add("browsableschemas");
    knownProps.add("cacheconnection");
    knownProps.add("cachedriver");
    knownProps.add("cachelocation");
    knownProps.add("cachemetadata");
    knownProps.add("cachetolerance");
    knownProps.add("callbackurl");
    knownProps.add("connectionlifetime");
    knownProps.add("connectonopen");
    knownProps.add("consumerkey");
    knownProps.add("consumersecret");
    knownProps.add("firewallpassword");
    knownProps.add("firewallport");
    knownProps.add("firewallserver");
    knownProps.add("firewalltype");
    knownProps.add("firewalluser");
    knownProps.add("initiateoauth");
    knownProps.add("location");
    knownProps.add("logfile");
    knownProps.add("logmodules");
    knownProps.add("maxlogfilecount");
    knownProps.add("maxlogfilesize");
    knownProps.add("maxrows");
    knownProps.add("oauthaccesstoken");
    knownProps.add("oauthclientid");
    knownProps.add("oauthclientsecret");
    knownProps.add("oauthexpiresin");
    knownProps.add("oauthrefreshtoken");
    knownProps.add("oauthsettingslocation");
    knownProps.add("oauthtokentimestamp");
    knownProps.add("oauthverifier");
    knownProps.add("offline");
    knownProps.add("other");
    knownProps.add("pagesize");
    knownProps.add("poolidletimeout");
    knownProps.add("poolmaxsize");
    knownProps.add("poolminsize");
    knownProps.add("poolwaittime");
    knownProps.add("proxyauthscheme");
    knownProps.add("proxyautodetect");
    knownProps.add("proxyexceptions");
    knownProps.add("proxypassword");
    knownProps.add("proxyport");
    knownProps.add("proxyserver");
    knownProps.add("proxyssltype");
    knownProps.add("proxyuser");
    knownProps.add("pseudocolumns");
    knownProps.add("readonly");
    knownProps.add("rowscandepth");
    knownProps.add("rtk");
    knownProps.add("sslservercert");
    knownProps.add("tables");
    knownProps.add("timeout");
    knownProps.add("url");
    knownProps.add("useconnectionpooling");
    knownProps.add("userdefinedviews");
    knownProps.add("verbosity");
    knownProps.add("views");
    // The same list is reused later in this method to copy into props any of these names the
    // caller supplied.
    ArrayList<String> knownPropertyNames = getKnownPropertyNames();
    for (String knownPropertyName : knownPropertyNames) {
      knownProps.add(knownPropertyName);
    }
    // url2 stays empty when the URL is exactly a bare prefix with nothing after it, so the
    // connection string resolved below is built from an empty string. inConfigMode and properties
    // are set by at most one of the branches that follow.
    String url2 = "";
    boolean inConfigMode = false;
    PropertyCursor properties = null;

    // The config prefix is tested first because it also begins with the longer plain prefix;
    // tested later, it would be taken as an ordinary URL whose connection string starts with
    // config:. Example: the 30-character config prefix followed by URL=x gives url2 = URL=x and
    // turns config mode on. A bare config prefix gives an empty url2 and still turns config mode
    // on.
    if (url.toLowerCase().startsWith("jdbc:cdata:woocommerce:config:")) {
      url2 = url.substring("jdbc:cdata:woocommerce:config:".length());
      inConfigMode = true;
    } else if ((url.toLowerCase().startsWith("jdbc:cdata:woocommerce:")) && (url.length() > "jdbc:cdata:woocommerce:".length())) {
      url2 = url.substring("jdbc:cdata:woocommerce:".length());
    } else if ((url.toLowerCase().startsWith("jdbc:woocommerce:")) && (url.length() > "jdbc:woocommerce:".length())) {
      url2 = url.substring("jdbc:woocommerce:".length());
    } else {
      // Alias URLs: for each alias the shorter-prefix form is tried before the longer one, and the
      // loop stops at the first alias that matches. Both forms keep the alias's PropertyCursor, so
      // its rows, not the hard-coded table below, supply the defaults.
      String urlLower = url.toLowerCase();
      for (int i = 1; i < urlAliases.length; i++) {
        String urlJDBCAlias = urlAliases[i] + ":jdbc:woocommerce:";
        String urlCDataAlias = urlAliases[i] + ":jdbc:cdata:woocommerce:";

        if (urlLower.startsWith(urlJDBCAlias)) {
          url2 = url.substring(urlJDBCAlias.length());
          properties = DriverAliases.getProperties(urlAliases[i]);
          break;
        } else if (urlLower.startsWith(urlCDataAlias)) {
          url2 = url.substring(urlCDataAlias.length());
          properties = DriverAliases.getProperties(urlAliases[i]);
          break;
        }
      }
    }
    // connectionProperties holds the caller's settings under normalized keys and is later handed
    // to the connection through setDriver. props receives caller values, defaults and URL values,
    // and is what createConnection sees. extraProps collects only what the caller and the URL
    // supplied, for the log.
    Properties connectionProperties = new Properties();
    Hashtable<String, Object> props = new Hashtable<String, Object>();
    Hashtable<String, Object> extraProps = new Hashtable<String, Object>();

    // Caller Properties and defaults are processed only when no pooled connection exists for url2.
    // With a pooled one, props and extraProps start empty and hold just the URL settings, and
    // connectionProperties stays empty. Because url2 excludes the prefix, URLs that differ only in
    // prefix share this lookup.
    if (ConnectionManager.getInstance().findPooled(url2) == null) {
      // Each key is cast to String. A Properties object holding a non-String key throws
      // ClassCastException here, outside the try below, so that exception reaches the caller
      // unwrapped.
      Iterator<?> keyIterator = info.keySet().iterator();
      while (keyIterator.hasNext()) {
        String key = (String)keyIterator.next();
        // Normalization removes spaces and lower-cases the key; underscores are then removed too,
        // unless the key starts with _persist_. Example: "Consumer Key" and "CONSUMER_KEY" both
        // become consumerkey. "_PERSIST_Token" becomes _persist_token and is not checked against
        // the known names.
        String propKey = key.replace(" ", "").toLowerCase();
        if (!propKey.startsWith("_persist_")) {
          propKey = propKey.replace("_", "");
          checkPropertyName(knownProps, propKey.toLowerCase());
        }
        // Unknown keys are still stored after checkPropertyName has seen them. If two caller keys
        // normalize to the same name, the one iterated later wins, and the iteration order of a
        // Hashtable key set is not defined.
        connectionProperties.put(propKey, info.get(key));
        extraProps.put(propKey, info.get(key));
        if (properties != null) {
          // In alias mode every supplied value is copied into props straight away, because the
          // alias cursor below only fills in names the user did not give. Hashtable rejects null
          // values, so the value is never null here.
          putValue(props, propKey, connectionProperties.get(propKey));
        }
      }
      // Alias mode: each cursor row supplies a name in column 0 and a default in column 3.
      // Example: a row named Timeout with default 60 yields timeout = "60", unless the caller gave
      // "Time out" = "30", which was normalized to timeout and stays "30". The cursor is consumed
      // by this loop.
      if (properties != null) {
        while (properties.next()) {
          putProperty(props, properties.get(0), connectionProperties, properties.get(0).toLowerCase(), properties.get(3));
        }
      } else {
        // Non-alias mode: each call keeps the caller's value when connectionProperties has the key
        // and otherwise stores the listed default, so after this block every listed setting has a
        // value. Defaults that are empty strings still create entries.
        putProperty(props, "AuthScheme", connectionProperties, "authscheme", "Auto");
        putProperty(props, "AutoCache", connectionProperties, "autocache", "false");
        putProperty(props, "BatchSize", connectionProperties, "batchsize", "0");
        putProperty(props, "BrowsableSchemas", connectionProperties, "browsableschemas", "");
        putProperty(props, "CacheConnection", connectionProperties, "cacheconnection", "");
        putProperty(props, "CacheDriver", connectionProperties, "cachedriver", "");
        putProperty(props, "CacheLocation", connectionProperties, "cachelocation", "%APPDATA%\\ExampleVendor\\WooCommerce Data Provider");
        putProperty(props, "CacheMetadata", connectionProperties, "cachemetadata", "false");
        putProperty(props, "CacheTolerance", connectionProperties, "cachetolerance", "600");
        putProperty(props, "CallbackURL", connectionProperties, "callbackurl", "");
        putProperty(props, "ConnectionLifeTime", connectionProperties, "connectionlifetime", "0");
        putProperty(props, "ConnectOnOpen", connectionProperties, "connectonopen", "false");
        putProperty(props, "ConsumerKey", connectionProperties, "consumerkey", "");
        putProperty(props, "ConsumerSecret", connectionProperties, "consumersecret", "");
        putProperty(props, "FirewallPassword", connectionProperties, "firewallpassword", "");
        putProperty(props, "FirewallPort", connectionProperties, "firewallport", "0");
        putProperty(props, "FirewallServer", connectionProperties, "firewallserver", "");
        putProperty(props, "FirewallType", connectionProperties, "firewalltype", "NONE");
        putProperty(props, "FirewallUser", connectionProperties, "firewalluser", "");
        putProperty(props, "InitiateOAuth", connectionProperties, "initiateoauth", "OFF");
        putProperty(props, "Location", connectionProperties, "location", "%APPDATA%\\ExampleVendor\\WooCommerce Data Provider\\Schema");
        putProperty(props, "Logfile", connectionProperties, "logfile", "");
        putProperty(props, "LogModules", connectionProperties, "logmodules", "");
        putProperty(props, "MaxLogFileCount", connectionProperties, "maxlogfilecount", "-1");
        putProperty(props, "MaxLogFileSize", connectionProperties, "maxlogfilesize", "100MB");
        putProperty(props, "MaxRows", connectionProperties, "maxrows", "-1");
        putProperty(props, "OAuthAccessToken", connectionProperties, "oauthaccesstoken", "");
        putProperty(props, "OAuthClientId", connectionProperties, "oauthclientid", "");
        putProperty(props, "OAuthClientSecret", connectionProperties, "oauthclientsecret", "");
        putProperty(props, "OAuthExpiresIn", connectionProperties, "oauthexpiresin", "");
        putProperty(props, "OAuthRefreshToken", connectionProperties, "oauthrefreshtoken", "");
        putProperty(props, "OAuthSettingsLocation", connectionProperties, "oauthsettingslocation", "%APPDATA%\\ExampleVendor\\WooCommerce Data Provider\\OAuthSettings.txt");
        putProperty(props, "OAuthTokenTimestamp", connectionProperties, "oauthtokentimestamp", "");
        putProperty(props, "OAuthVerifier", connectionProperties, "oauthverifier", "");
        putProperty(props, "Offline", connectionProperties, "offline", "false");
        putProperty(props, "Other", connectionProperties, "other", "");
        putProperty(props, "Pagesize", connectionProperties, "pagesize", "100");
        putProperty(props, "PoolIdleTimeout", connectionProperties, "poolidletimeout", "60");
        putProperty(props, "PoolMaxSize", connectionProperties, "poolmaxsize", "100");
        putProperty(props, "PoolMinSize", connectionProperties, "poolminsize", "1");
        putProperty(props, "PoolWaitTime", connectionProperties, "poolwaittime", "60");
        putProperty(props, "ProxyAuthScheme", connectionProperties, "proxyauthscheme", "BASIC");
        putProperty(props, "ProxyAutoDetect", connectionProperties, "proxyautodetect", "False");
        putProperty(props, "ProxyExceptions", connectionProperties, "proxyexceptions", "");
        putProperty(props, "ProxyPassword", connectionProperties, "proxypassword", "");
        putProperty(props, "ProxyPort", connectionProperties, "proxyport", "80");
        putProperty(props, "ProxyServer", connectionProperties, "proxyserver", "");
        putProperty(props, "ProxySSLType", connectionProperties, "proxyssltype", "AUTO");
        putProperty(props, "ProxyUser", connectionProperties, "proxyuser", "");
        putProperty(props, "PseudoColumns", connectionProperties, "pseudocolumns", "");
        putProperty(props, "Readonly", connectionProperties, "readonly", "false");
        putProperty(props, "RowScanDepth", connectionProperties, "rowscandepth", "0");
        // The empty rtk default leaves room for the static runtime key, because the later override
        // checks for an empty value as well as a missing one.
        putProperty(props, "RTK", connectionProperties, "rtk", "");
        putProperty(props, "SSLServerCert", connectionProperties, "sslservercert", "");
        putProperty(props, "Tables", connectionProperties, "tables", "");
        putProperty(props, "Timeout", connectionProperties, "timeout", "60");
        putProperty(props, "URL", connectionProperties, "url", "");
        putProperty(props, "UseConnectionPooling", connectionProperties, "useconnectionpooling", "False");
        putProperty(props, "UserDefinedViews", connectionProperties, "userdefinedviews", "");
        putProperty(props, "Verbosity", connectionProperties, "verbosity", "1");
        putProperty(props, "Views", connectionProperties, "views", "");
      }
      // Names from getKnownPropertyNames get a null default, so only those the caller supplied
      // reach props. For example, a caller "Fetch Size" = "500" becomes fetchsize = "500", while
      // an absent fetchsize adds nothing. The entries are already lower case, so toLowerCase
      // leaves them unchanged.
      for (String knownPropertyName : knownPropertyNames) {
        putProperty(props, knownPropertyName, connectionProperties, knownPropertyName.toLowerCase(), null);
      }
    }
    // Everything from resolving the connection string through logging runs inside this try. Any
    // failure, including an SQLException from createConnection, therefore surfaces as the
    // SQLException built in the catch.
    try {
      // url2 goes through JdbcUtil.resolveConnectionString before parsing. The resolved text, not
      // url2, is also what createConnection receives. ConnectionStringParser.parse returns the
      // settings as a Hashtable of name-to-value strings.
      String connectionString = JdbcUtil.resolveConnectionString(url2);
      Hashtable<String, String> urlProperties = ConnectionStringParser.parse(connectionString);

      Enumeration<String> urlKeys = urlProperties.keys();
      while (urlKeys.hasMoreElements()) {
        String key = urlKeys.nextElement();
        // URL keys are normalized exactly like caller keys, and values are trimmed. A URL key
        // "Page Size" and a caller key "Page_Size" therefore both land on pagesize.
        String value = urlProperties.get(key).trim();
        String propKey = key.replace(" ", "").toLowerCase();
        if (!propKey.startsWith("_persist_")) {
          propKey = propKey.replace("_", "");
          checkPropertyName(knownProps, propKey.toLowerCase());
        }
        // put replaces any caller value or default, which is what makes URL settings win. Example:
        // caller authscheme = OAuth and URL AuthScheme=Basic leave props with authscheme = Basic.
        props.put(propKey, value);
        extraProps.put(propKey, value);
      }
      // A non-empty rtk from the caller or the URL is kept; otherwise the static key fills it. For
      // example, after setRTK("k") with no rtk given, the non-alias default "" is replaced by "k".
      // getRTK's license lookup is not used here, so without setRTK the rtk setting stays as
      // given.
      if (runtimeKey != null && (props.get("rtk") == null || props.get("rtk").toString().isEmpty())) {
        props.put("rtk", runtimeKey);
      }
      // Set after the URL settings, so a driverconfigonly value in the connection string cannot
      // switch config mode off. The key is the same normalized name listed in
      // getKnownPropertyNames.
      if (inConfigMode)
        props.put("DriverConfigOnly".toLowerCase(), "true");
      // From here the CoreConnection holds the settings in props, and WooCommerceConnection only
      // wraps it. The first argument is a fixed label passed to ConnectionManager.
      CoreConnection c = ConnectionManager.getInstance().createConnection("JDBC Driver", connectionString, props);
      WooCommerceConnection conn = new WooCommerceConnection(c);
      // The wrapper receives this driver and only the caller's normalized settings, without
      // defaults or URL values. It also receives the full original URL, including the prefix and
      // any alias.
      conn.setDriver(this, connectionProperties);
      conn.setUrl(url);
      // Logging runs only when the core connection has a logger. Each caller or URL setting not
      // reported hidden by isHiddenProperty is written at level 2 under LogCategory.CONNECTION, so
      // defaults that nobody supplied are not logged.
      if (c.getLogger() != null) {
        Enumeration<String> en = extraProps.keys();
        while (en.hasMoreElements()) {
          String key = en.nextElement();
          if (c.isHiddenProperty(key)) {
            continue;
          }
          Object msgObj = extraProps.get(key);
          // StringUtil.toText turns non-string values, such as an InputStream, into text for the
          // message.
          String msgText = (msgObj == null) ? "" : StringUtil.toText(msgObj);
          // The other setting first goes through the connection's maskOtherProperties. The general
          // StringUtil.maskValue step follows for every key, receiving the key, the text and the
          // mask options from ProductInfo.
          if (key != null && key.equalsIgnoreCase("other")) {
            msgText = c.maskOtherProperties(msgText);
          }
          c.log(2, LogCategory.CONNECTION, "Connection Property: {0} = {1}", key, StringUtil.maskValue(key, msgText, ProductInfo.getMaskOptions()));
        }
      }
      return conn;
    } catch (Exception e) {
      // Only the message is carried over, so the original exception's type, cause and stack trace
      // are not attached to the SQLException that is thrown.
      throw JdbcUtil.createSQLException(e.getMessage());
    }
  }

  /**
   * Reports 23 as the major version, and getMinorVersion reports 0, so tools built on
   * DriverManager show 23.0.
   */
  @Override
  public int getMajorVersion() {
    return 23;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  /**
   * Describes 61 settings for tools that build connection dialogs. URL settings parsed from the
   * connection string take precedence over the given Properties, which take precedence over the
   * defaults written in each block. Alias URLs are answered from the alias's PropertyCursor
   * instead.
   */
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
    // A null Properties is treated as empty, so every value falls back to the URL or the defaults.
    // Keys are looked up in lower case only, because Properties.getProperty is case-sensitive: a
    // supplied "AuthScheme" key is not seen, while "authscheme" is.
    if (properties == null) {
      properties = new Properties();
    }
    String url2 = "";
    // This method has no config-mode branch. A config URL matches the longer prefix here, and its
    // url2 begins with config:.
    if ((url.toLowerCase().startsWith("jdbc:cdata:woocommerce:")) && (url.length() > "jdbc:cdata:woocommerce:".length())) {
      url2 = url.substring("jdbc:cdata:woocommerce:".length());
    } else if ((url.toLowerCase().startsWith("jdbc:woocommerce:")) && (url.length() > "jdbc:woocommerce:".length())) {
      url2 = url.substring("jdbc:woocommerce:".length());
    } else {
      // For an alias URL the answer comes entirely from buildPropertyInfo; the connection string
      // and the given Properties are not read.
      for (int i = 1; i < urlAliases.length; i++) {
        String urlJDBCAlias = urlAliases[i] + ":jdbc:woocommerce:";
        String urlCDataAlias = urlAliases[i] + ":jdbc:cdata:woocommerce:";

        if (url.toLowerCase().startsWith(urlJDBCAlias) || url.toLowerCase().startsWith(urlCDataAlias)) {
          return buildPropertyInfo(DriverAliases.getProperties(urlAliases[i]));
        }
      }
    }
    Hashtable<String, String> urlProperties = new Hashtable<String, String>();
    // Parsing runs only when url begins with one of the two prefixes in exactly this case.
    // Otherwise urlProperties stays empty, and every value comes from properties or the defaults.
    // Resolve and parse failures become an SQLException carrying only the message.
    if (url != null && (url.startsWith("jdbc:woocommerce:") || url.startsWith("jdbc:cdata:woocommerce:"))) {
      try {
        String connectionString = JdbcUtil.resolveConnectionString(url2);
        urlProperties = ConnectionStringParser.parse(connectionString);
      } catch (Exception e) {
        throw JdbcUtil.createSQLException(e.getMessage());
      }

    }

    // pt maps lower-case names to entries. Each block below either updates the entry the URL
    // created or adds one built from properties and its default, then appends that entry to
    // proplist.
    Hashtable<String, PropertyEntry> pt = new Hashtable<String, PropertyEntry>();
    Enumeration<String> en = urlProperties.keys();
    while (en.hasMoreElements()) {
      String key = en.nextElement();
      String value = urlProperties.get(key).trim();

      // Keys here are lower-cased with spaces removed, as the lookups below use lower-case names.
      // URL entries that match no listed property are never added to proplist, so they are not
      // returned.
      pt.put(key.replace(" ", "").toLowerCase(), new PropertyEntry(key, value, false, null, null));
    }

 /* -- AuthScheme -- */
 List<PropertyEntry> proplist = new ArrayList<PropertyEntry>();
 // These locals are reassigned in every block. Each block sets all five before using them, so
 // nothing carries over from the previous block.
 String name = "";
 String value = "";
 boolean required = false;
 String description = "";
 String[] valueRange = null;

  // AuthScheme has four choices from the comma split and the default Auto, the same default
  // connect uses outside alias mode.
  name = "AuthScheme";
  required = false;
  // getProperty with a default never returns null here, so the toString call cannot fail on a
  // missing key.
  value = properties.getProperty("authscheme", "Auto").toString();
  description = "Whether to use Basic Authentication, the one-legged OAuth 1.0 Authentication or the OAuth 2.0 Authentication when connecting to WooCommerce.";
  valueRange = "Auto,Basic,OAuth,OAuthOneLegged".split(",");
  
  // When the URL gave this setting, its entry keeps the URL value while name, required,
  // description and choices are replaced. For example, a URL key "auth scheme" is stored as
  // authscheme and reported under the name AuthScheme with the URL's value. The value read from
  // properties is ignored in that case.
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    // A split that yields one element means there is no fixed list. "".split(",") gives [""] and
    // so null choices, while "Auto,Basic,OAuth,OAuthOneLegged" gives four choices.
    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     // When the URL did not give this setting, a new entry is created with the value taken from
     // properties or the default.
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  // Each block appends exactly one entry, so the order of the blocks fixes the order of the
  // returned array.
  proplist.add(pt.get(name.toLowerCase()));

 /* -- URL -- */
  name = "URL";
  // URL is one of three settings reported as required, along with OAuthClientId and
  // OAuthClientSecret. The flag is only reported; nothing in this method rejects an empty value.
  required = true;
  value = properties.getProperty("url", "").toString();
  description = "The URL of the WooCommerce instance.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- InitiateOAuth -- */
  name = "InitiateOAuth";
  required = false;
  value = properties.getProperty("initiateoauth", "OFF").toString();
  description = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
  // Three choices, with default OFF, matching connect's non-alias default.
  valueRange = "OFF,GETANDREFRESH,REFRESH".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- OAuthClientId -- */
  name = "OAuthClientId";
  // Reported as required even though the AuthScheme default is Auto. The flag is fixed and does
  // not depend on any other setting's value.
  required = true;
  value = properties.getProperty("oauthclientid", "").toString();
  description = "The client Id assigned when you register your application with an OAuth authorization server.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- OAuthClientSecret -- */
  name = "OAuthClientSecret";
  // Required in the same fixed way as OAuthClientId, independent of AuthScheme.
  required = true;
  value = properties.getProperty("oauthclientsecret", "").toString();
  description = "The client secret assigned when you register your application with an OAuth authorization server.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- OAuthAccessToken -- */
  name = "OAuthAccessToken";
  required = false;
  value = properties.getProperty("oauthaccesstoken", "").toString();
  description = "The access token for connecting using OAuth.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ConsumerKey -- */
  name = "ConsumerKey";
  required = false;
  value = properties.getProperty("consumerkey", "").toString();
  description = "The consumer key assigned by WooCommerce when creating the authentication credentials.  If this property is set, and InitiateOAuth is OFF, the provider will authenticate using one-legged OAuth1.0.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ConsumerSecret -- */
  name = "ConsumerSecret";
  required = false;
  value = properties.getProperty("consumersecret", "").toString();
  description = "The consumer secret assigned by WooCommerce when creating the authentication credentials. If this and the ConsumerKey properties are set, and InitiateOAuth is OFF, the provider will authenticate using one-legged OAuth1.0.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- OAuthSettingsLocation -- */
  name = "OAuthSettingsLocation";
  required = false;
  // The default path is the same text connect uses for oauthsettingslocation. The
  // environment-variable reference inside it is passed on as plain text and is not expanded in
  // this method.
  value = properties.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\WooCommerce Data Provider\\OAuthSettings.txt").toString();
  description = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH . Alternatively, you can hold this location in memory by specifying a value starting with 'memory://'.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- CallbackURL -- */
  name = "CallbackURL";
  required = false;
  value = properties.getProperty("callbackurl", "").toString();
  description = "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- OAuthVerifier -- */
  name = "OAuthVerifier";
  required = false;
  value = properties.getProperty("oauthverifier", "").toString();
  description = "The verifier code returned from the OAuth authorization URL.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- OAuthRefreshToken -- */
  name = "OAuthRefreshToken";
  required = false;
  value = properties.getProperty("oauthrefreshtoken", "").toString();
  description = "The OAuth refresh token for the corresponding OAuth access token.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- OAuthExpiresIn -- */
  name = "OAuthExpiresIn";
  required = false;
  value = properties.getProperty("oauthexpiresin", "").toString();
  description = "The lifetime in seconds of the OAuth AccessToken.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- OAuthTokenTimestamp -- */
  name = "OAuthTokenTimestamp";
  required = false;
  value = properties.getProperty("oauthtokentimestamp", "").toString();
  description = "The Unix epoch timestamp in milliseconds when the current Access Token was created.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- SSLServerCert -- */
  name = "SSLServerCert";
  required = false;
  value = properties.getProperty("sslservercert", "").toString();
  description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- FirewallType -- */
  name = "FirewallType";
  required = false;
  value = properties.getProperty("firewalltype", "NONE").toString();
  description = "The protocol used by a proxy-based firewall.";
  // Four choices with default NONE. Nothing here checks a URL value against the choices, so a
  // value outside the list is still reported as given.
  valueRange = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- FirewallServer -- */
  name = "FirewallServer";
  required = false;
  value = properties.getProperty("firewallserver", "").toString();
  description = "The name or IP address of a proxy-based firewall.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- FirewallPort -- */
  name = "FirewallPort";
  required = false;
  // Numeric settings such as this port are kept as strings. "0" is the same default connect uses.
  value = properties.getProperty("firewallport", "0").toString();
  description = "The TCP port for a proxy-based firewall.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- FirewallUser -- */
  name = "FirewallUser";
  required = false;
  value = properties.getProperty("firewalluser", "").toString();
  description = "The user name to use to authenticate with a proxy-based firewall.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- FirewallPassword -- */
  name = "FirewallPassword";
  required = false;
  value = properties.getProperty("firewallpassword", "").toString();
  description = "A password used to authenticate to a proxy-based firewall.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ProxyAutoDetect -- */
  name = "ProxyAutoDetect";
  required = false;
  // Boolean-like defaults are plain strings whose case is preserved, so this setting reports False
  // while AutoCache reports false.
  value = properties.getProperty("proxyautodetect", "False").toString();
  description = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ProxyServer -- */
  name = "ProxyServer";
  required = false;
  value = properties.getProperty("proxyserver", "").toString();
  description = "The hostname or IP address of a proxy to route HTTP traffic through.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ProxyPort -- */
  name = "ProxyPort";
  required = false;
  // Default port "80", matching connect.
  value = properties.getProperty("proxyport", "80").toString();
  description = "The TCP port the ProxyServer proxy is running on.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ProxyAuthScheme -- */
  name = "ProxyAuthScheme";
  required = false;
  value = properties.getProperty("proxyauthscheme", "BASIC").toString();
  description = "The authentication type to use to authenticate to the ProxyServer proxy.";
  // Six choices, with default BASIC.
  valueRange = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ProxyUser -- */
  name = "ProxyUser";
  required = false;
  value = properties.getProperty("proxyuser", "").toString();
  description = "A user name to be used to authenticate to the ProxyServer proxy.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ProxyPassword -- */
  name = "ProxyPassword";
  required = false;
  value = properties.getProperty("proxypassword", "").toString();
  description = "A password to be used to authenticate to the ProxyServer proxy.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ProxySSLType -- */
  name = "ProxySSLType";
  required = false;
  value = properties.getProperty("proxyssltype", "AUTO").toString();
  description = "The SSL type to use when connecting to the ProxyServer proxy.";
  // Four choices, with default AUTO.
  valueRange = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ProxyExceptions -- */
  name = "ProxyExceptions";
  required = false;
  value = properties.getProperty("proxyexceptions", "").toString();
  description = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Logfile -- */
  name = "Logfile";
  required = false;
  value = properties.getProperty("logfile", "").toString();
  description = "A filepath which designates the name and location of the log file.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Verbosity -- */
  name = "Verbosity";
  required = false;
  // Default "1", the same as connect's verbosity default.
  value = properties.getProperty("verbosity", "1").toString();
  description = "The verbosity level that determines the amount of detail included in the log file.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- LogModules -- */
  name = "LogModules";
  required = false;
  value = properties.getProperty("logmodules", "").toString();
  description = "Core modules to be included in the log file.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- MaxLogFileSize -- */
  name = "MaxLogFileSize";
  required = false;
  // The default carries a unit suffix, "100MB", and is reported as that text without conversion.
  value = properties.getProperty("maxlogfilesize", "100MB").toString();
  description = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- MaxLogFileCount -- */
  name = "MaxLogFileCount";
  required = false;
  // Default "-1", also connect's default for maxlogfilecount.
  value = properties.getProperty("maxlogfilecount", "-1").toString();
  description = "A string specifying the maximum file count of log files.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Location -- */
  name = "Location";
  required = false;
  value = properties.getProperty("location", "%APPDATA%\\ExampleVendor\\WooCommerce Data Provider\\Schema").toString();
  description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- BrowsableSchemas -- */
  name = "BrowsableSchemas";
  required = false;
  value = properties.getProperty("browsableschemas", "").toString();
  description = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Tables -- */
  name = "Tables";
  required = false;
  value = properties.getProperty("tables", "").toString();
  description = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Views -- */
  name = "Views";
  required = false;
  value = properties.getProperty("views", "").toString();
  description = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- AutoCache -- */
  name = "AutoCache";
  required = false;
  value = properties.getProperty("autocache", "false").toString();
  description = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- CacheDriver -- */
  name = "CacheDriver";
  required = false;
  value = properties.getProperty("cachedriver", "").toString();
  description = "The database driver used to cache data.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- CacheConnection -- */
  name = "CacheConnection";
  required = false;
  value = properties.getProperty("cacheconnection", "").toString();
  description = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- CacheLocation -- */
  name = "CacheLocation";
  required = false;
  // Same default path as connect's cachelocation. The Location default adds a subdirectory to this
  // same path.
  value = properties.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\WooCommerce Data Provider").toString();
  description = "Specifies the path to the cache when caching to a file.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- CacheTolerance -- */
  name = "CacheTolerance";
  required = false;
  value = properties.getProperty("cachetolerance", "600").toString();
  description = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Offline -- */
  name = "Offline";
  required = false;
  value = properties.getProperty("offline", "false").toString();
  description = "Use offline mode to get the data from the cache instead of the live source.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- CacheMetadata -- */
  name = "CacheMetadata";
  required = false;
  value = properties.getProperty("cachemetadata", "false").toString();
  description = "This property determines whether or not to cache the table metadata to a file store.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- BatchSize -- */
  name = "BatchSize";
  required = false;
  value = properties.getProperty("batchsize", "0").toString();
  description = "The maximum size of each batch operation to submit.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ConnectionLifeTime -- */
  name = "ConnectionLifeTime";
  required = false;
  // Default "0", as in connect.
  value = properties.getProperty("connectionlifetime", "0").toString();
  description = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- ConnectOnOpen -- */
  name = "ConnectOnOpen";
  required = false;
  value = properties.getProperty("connectonopen", "false").toString();
  description = "This property specifies whether to connect to the WooCommerce when the connection is opened.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- MaxRows -- */
  name = "MaxRows";
  required = false;
  // Default "-1", also connect's default for maxrows.
  value = properties.getProperty("maxrows", "-1").toString();
  description = "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Other -- */
  name = "Other";
  required = false;
  // Reported as given. The masking connect applies to this setting affects only its log output.
  value = properties.getProperty("other", "").toString();
  description = "These hidden properties are used only in specific use cases.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Pagesize -- */
  name = "Pagesize";
  required = false;
  // The reported name is Pagesize, but the lookups use pagesize, so URL keys such as PageSize or
  // "Page Size" still land on this entry.
  value = properties.getProperty("pagesize", "100").toString();
  description = "The maximum number of results to return per page from WooCommerce.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- PoolIdleTimeout -- */
  name = "PoolIdleTimeout";
  required = false;
  value = properties.getProperty("poolidletimeout", "60").toString();
  description = "The allowed idle time for a connection before it is closed.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- PoolMaxSize -- */
  name = "PoolMaxSize";
  required = false;
  // PoolMaxSize "100" and PoolMinSize "1" are independent strings; nothing here checks that the
  // minimum stays at or below the maximum.
  value = properties.getProperty("poolmaxsize", "100").toString();
  description = "The maximum connections in the pool.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- PoolMinSize -- */
  name = "PoolMinSize";
  required = false;
  value = properties.getProperty("poolminsize", "1").toString();
  description = "The minimum number of connections in the pool.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- PoolWaitTime -- */
  name = "PoolWaitTime";
  required = false;
  value = properties.getProperty("poolwaittime", "60").toString();
  description = "The max seconds to wait for an available connection.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- PseudoColumns -- */
  name = "PseudoColumns";
  required = false;
  value = properties.getProperty("pseudocolumns", "").toString();
  description = "This property indicates whether or not to include pseudo columns as columns to the table.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Readonly -- */
  name = "Readonly";
  required = false;
  value = properties.getProperty("readonly", "false").toString();
  description = "You can use this property to enforce read-only access to WooCommerce from the provider.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- RowScanDepth -- */
  name = "RowScanDepth";
  required = false;
  value = properties.getProperty("rowscandepth", "0").toString();
  description = "The maximum number of rows to scan to look for the columns available in a table.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- RTK -- */
  name = "RTK";
  required = false;
  // Unlike connect, this method does not consult the static runtime key set by setRTK. The
  // reported rtk value is only what the URL or properties gave, or empty.
  value = properties.getProperty("rtk", "").toString();
  description = "The runtime key used for licensing.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- Timeout -- */
  name = "Timeout";
  required = false;
  value = properties.getProperty("timeout", "60").toString();
  description = "The value in seconds until the timeout error is thrown, canceling the operation.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- UseConnectionPooling -- */
  name = "UseConnectionPooling";
  required = false;
  // Default "False", matching connect.
  value = properties.getProperty("useconnectionpooling", "False").toString();
  description = "This property enables connection pooling.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  proplist.add(pt.get(name.toLowerCase()));

 /* -- UserDefinedViews -- */
  name = "UserDefinedViews";
  required = false;
  value = properties.getProperty("userdefinedviews", "").toString();
  description = "A filepath pointing to the JSON configuration file containing your custom views.";
  valueRange = "".split(",");
  
  if(pt.containsKey(name.toLowerCase()))
  {
    PropertyEntry pe = pt.get(name.toLowerCase());
    pe.description = description;
    pe.name = name;
    pe.required = required;

    pe.choices = (valueRange.length == 1) ? null : valueRange;
  }
  else
  {
     pt.put(name.toLowerCase(), new PropertyEntry(name, value, required, description, (valueRange.length == 1) ? null : valueRange));
  }

  // This is the last block; proplist now holds 61 entries in block order.
  proplist.add(pt.get(name.toLowerCase()));

    // Converts each entry in order. A name equal to user or password, in any case, gets a trailing
    // space appended before it is reported.
    List<DriverPropertyInfo> props = new ArrayList<DriverPropertyInfo>();
    for (int i = 0; i < proplist.size(); i++) {
      PropertyEntry p = proplist.get(i);
      String n = p.name;
      if (n.equalsIgnoreCase("user")) {
        n += " ";
      } else if (n.equalsIgnoreCase("password")) {
        n += " ";
      }
      // createPropertyInfo copies the entry's fields. choices may be null, which marks a free-form
      // value.
      props.add(createPropertyInfo(n, p.value, p.required, p.description, p.choices));
    }
    return props.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Builds the property list for an alias from its cursor rows. Column 0 is the name, 3 the
   * reported value, 4 the allowed values, 5 the description and 6 the required flag. Rows are
   * reported in cursor order, and the cursor is consumed.
   */
  private DriverPropertyInfo[] buildPropertyInfo(PropertyCursor properties) {
      List<DriverPropertyInfo> props = new ArrayList<DriverPropertyInfo>();

      while (properties.next()) {
        String allowedValues = properties.get(4);
        String[] choices = null;
        // Choices are set only when the allowed values contain a comma. "A,B" gives two choices,
        // while "A" or an empty string gives null, the same outcome the hand-written blocks reach
        // through a one-element split.
        if (allowedValues.indexOf(",") > -1) {
          choices = allowedValues.split(",");
        }
        // required is true only when column 6 equals true in any case; any other text, including
        // an empty string, reports false.
        props.add(createPropertyInfo(properties.get(0), properties.get(3), properties.get(6).equalsIgnoreCase("true"), properties.get(5), choices));
      }

      return props.toArray(new DriverPropertyInfo[props.size()]);
  }

  /**
   * Copies one setting from info into props under key, or the default when info lacks it. With a
   * null default, an absent key adds nothing.
   */
  private static void putProperty(Hashtable<String, Object> props, String name, Properties info, String key, String def) {
    Object value = info.get(key);
    // A key matching CustomizedLog under StringUtil.equalsIgnoreCase is copied as the raw object
    // and never receives a default, even when def is given.
    if (StringUtil.equalsIgnoreCase("CustomizedLog", key)) {
      if (info.containsKey(key)) {
        props.put(key, value);
      }
    } else if (value instanceof InputStream) {
      // InputStream values are stored as objects, so the stream itself reaches the connection
      // rather than its toString text.
      props.put(key, value);
    } else if (info.containsKey(key)) {
      // containsKey guarantees that value is non-null, because a Hashtable, and so a Properties,
      // cannot hold null values. Other objects are stored as their toString text.
      props.put(key, value.toString());
    } else if (def != null) {
      // The default is used only when the key is absent. A present but empty value is kept as the
      // empty string.
      props.put(key, def);
    }
  }

  /**
   * Used in alias mode to copy every caller value before the cursor rows are applied. InputStream
   * values are kept as objects and everything else is stored as its toString text. value must be
   * non-null, which holds for values taken from a Hashtable.
   */
  private static void putValue(Hashtable<String, Object> props, String name, Object value) {
    if (value instanceof InputStream) {
      props.put(name, value);
    } else {
      props.put(name, value.toString());
    }
  }

  /**
   * Mutable holder used by getPropertyInfo while merging URL settings with the built-in
   * descriptions. As an inner class, each instance is tied to the driver instance that created it.
   * choices is null when the setting has no fixed list.
   */
  class PropertyEntry {
    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;

    public PropertyEntry(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }

  /**
   * Builds a DriverPropertyInfo with a null initial value and then sets every field, so the value
   * passed here is what callers read.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo p = new DriverPropertyInfo(name, null);
    p.value = value;
    p.required = required;
    p.description = description;
    p.choices = choices;
    return p;
  }

  /**
   * Reports the driver as not JDBC compliant. The answer is fixed and does not depend on any
   * connection or setting.
   */
  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Always throws UnsupportedOperationException, which is unchecked; a caller that catches only
   * SQLException subtypes sees it propagate.
   */
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Returns a new table of product details read from ProductInfo under fixed keys, plus extras
   * that depend on driverType. Hashtable rejects null values, so a null from ProductInfo.get would
   * make put throw NullPointerException.
   */
  public static Hashtable getInformation(String driverType) {
    Hashtable<Object, Object> information = new Hashtable<Object, Object>();

    information.put("Product", ProductInfo.get("Product"));
    information.put("Version", ProductInfo.get("Version"));
    information.put("Datasource", ProductInfo.get("Datasource"));
    information.put("NodeId", ProductInfo.get("NodeId"));
    information.put("HelpURL", ProductInfo.get("HelpURL"));
    information.put("SKU", ProductInfo.get("SKU"));
    information.put("Location", ProductInfo.get("Location"));
    information.put("Environment", ProductInfo.get("Environment"));
    information.put("EnterpriseHubVersion", ProductInfo.get("EnterpriseHubVersion"));
    information.put("AppCfg", ProductInfo.get("AppCfg"));
    information.put("MarketingCategory", ProductInfo.get("MarketingCategory"));
    information.put("RealDB", ProductInfo.get("RealDB"));

    // driverType is compared by calling equalsIgnoreCase on the literal, so a null driverType
    // matches none of the tests. The sync type adds the preferred cache options from
    // DriverSettings.DEFAULT and two sync entries.
    if ("sync".equalsIgnoreCase(driverType)) {
      information.put(DriverSetting.PreferredCacheOptions.toString(), DriverSettings.DEFAULT.get(DriverSetting.PreferredCacheOptions));
      information.put("DataSyncVersion", ProductInfo.get("DataSyncVersion"));
      information.put("DataSyncCategory", ProductInfo.get("DataSyncCategory"));
    }

    // License is added for every driverType except sync and the two hub types tested here. For
    // example, null or "jdbc" gets it, but "SYNC" does not.
    if (!"cloudhub".equalsIgnoreCase(driverType) && !"enterprisehub".equalsIgnoreCase(driverType) && !"sync".equalsIgnoreCase(driverType)){
      information.put("License", ProductInfo.get("License"));
    }
    return information;
  }

  /**
   * Static overload returning raw alias rows; the url argument is passed as given to
   * DriverAliases.getProperties. Rows the cursor reports as not visible are skipped unless
   * includeHiddenProps is true.
   */
  public static List<String[]> getPropertyInfo(String url, boolean includeHiddenProps) {
    List<String[]> list = new ArrayList<String[]>();

    PropertyCursor properties = DriverAliases.getProperties(url);
    while (properties.next()) {
      if (!includeHiddenProps && !properties.isVisible()) {
        continue;
      }
      // Each row is copied into an 18-element array holding cursor columns 0 through 17 in order,
      // so index n of the array is column n. buildPropertyInfo reads columns 0 and 3 to 6 with the
      // same numbering.
      list.add(new String[] {
          properties.get(0),
          properties.get(1),
          properties.get(2),
          properties.get(3),
          properties.get(4),
          properties.get(5),
          properties.get(6),
          properties.get(7),
          properties.get(8),
          properties.get(9),
          properties.get(10),
          properties.get(11),
          properties.get(12),
          properties.get(13),
          properties.get(14),
          properties.get(15),
          properties.get(16),
          properties.get(17)
        });
    }
    // The list is new on each call. It is empty when the cursor has no rows, or when every row is
    // hidden and hidden rows are excluded.
    return list;
  }

}
