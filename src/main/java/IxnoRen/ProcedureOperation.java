/*
 * Runs stored-procedure operations against the store: execute dispatches on the operationName
 * input to a REST call, an OAuth authorize URL or a token grant. REST calls go through send, which
 * uses prepare to configure the inherited JsonOperation state only while its request is still
 * null, then reuses request, url, method and httpSettings on each call. Token grants bypass that
 * state and post a form through the core connection. The APP sign-in runs a local HTTP listener
 * that waits for the browser redirect carrying the code.
 */
package IxnoRen;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;

/**
 * The operation woocommerceadoExecuteOperation of the stored procedures, picked by the
 * operationName their script sets: RunSystemStatusTool and UpdateShippingZoneLocations send their
 * request to the API; GetOAuthAuthorizationURL, GetOAuthAccessToken and RefreshOAuthAccessToken use
 * the store's sign-in under URL (oauth/authorize, oauth/token). Also the request with which
 * sys_connect tests the connection (woocommerceadoTestConnection).
 */
class ProcedureOperation extends JsonOperation {

    /**
     * Kept so that prepare can build the OperationConfig when a REST call first needs it.
     */
    private final CoreConnection core;
    private final QueryStatement procedureStatement;
    private final TableInfo procedure;

    ProcedureOperation(CoreConnection core, QueryStatement statement, TableInfo procedure) {
        this.core = core;
        this.procedureStatement = statement;
        this.procedure = procedure;
    }

    /**
     * Runs the operation that the inputs' operationName names (inputs by lower-case name); the
     * output values by output name.
     */
    public Hashtable<String, String> execute(Hashtable<String, String> inputs) throws DriverException {
        // The name is matched ignoring case; an absent operationName ends in the unknown-operation
        // error.
        String name = Utils.ifEmpty(inputs.get("operationname"), "");
        Hashtable<String, String> out = new Hashtable<String, String>();

        switch (name.toLowerCase()) {
            case "runsystemstatustool":
                Object answer = send("system_status/tools/" + RestQueryBuilder.encode(inputs.get("id")), "PUT", "");
                // Success is "false" only when the answer's success value equals Boolean.FALSE;
                // any other value, null included, yields "true".
                out.put("Success", String.valueOf(!Boolean.FALSE.equals(JsonReader.select(answer, "/json/success"))));
                return out;
            case "updateshippingzonelocations":
                String locations = Utils.ifEmpty(inputs.get("locations"), "[]");
                // A #TEMP table name is turned into JSON by buildUpdateJson; prepare runs first so
                // the inherited operation state exists.
                if (Utils.contains(locations, "#TEMP", true)) {
                    prepare();
                    locations = buildUpdateJson(locations, "Locations", new JsonWriter());
                } else if (!isJsonArray(locations)) {
                    throw new DriverException("500", "Locations must be a JSON array of locations or the name of a ShippingLocations#TEMP table.");
                }
                // The answer body is not inspected; Success is set once send returns.
                send("shipping/zones/" + RestQueryBuilder.encode(inputs.get("zoneid")) + "/locations", "PUT", locations);
                out.put("Success", "true");
                return out;
            case "getoauthauthorizationurl":
                out.put("URL", authorizeUrl(inputs));
                return out;
            case "getoauthaccesstoken":
                // Computed once, so the redirect_uri in the grant matches the one authorizeUrl
                // puts in the address.
                String callback = callbackUrl(inputs);
                String code = inputs.get("verifier");
                // Any AuthMode other than WEB, absent included, runs the local listener and
                // ignores a given Verifier.
                if (!"WEB".equalsIgnoreCase(inputs.get("authmode"))) {
                    code = waitForCode(authorizeUrl(inputs), callback, inputs.get("state"));
                } else if (Utils.isEmpty(code)) {
                    throw new DriverException("500", "Verifier is required when AuthMode is WEB: give the code the authorization URL redirected with.");
                }
                return token("grant_type=authorization_code&code=" + RestQueryBuilder.encode(code) + "&redirect_uri=" + RestQueryBuilder.encode(callback));
            case "refreshoauthaccesstoken":
                return token("grant_type=refresh_token&refresh_token=" + RestQueryBuilder.encode(inputs.get("oauthrefreshtoken")));
            default:
                // {0} is filled with the name as given, not the lower-cased form.
                throw Errors.create("500", "The operation {0} is not known.", name);
        }
    }

    /**
     * Sends an authenticated request to the store (sys_connect): an error when it is refused.
     */
    public void testConnection() throws DriverException {
        // GET on settings only proves the credentials; the parsed answer is discarded.
        send("settings", "GET", "");
    }

    /**
     * A null request means configure has not run yet; later sends reuse the first configuration.
     */
    private void prepare() throws DriverException {
        if (request == null) {
            configure(new OperationConfig(core, procedureStatement, procedure, core.createProperties()));
        }
    }

    /**
     * Sends one request to the API path (under the API root and wc/v3) with the connection's
     * credentials; the answer's JSON, or null when it has none.
     */
    private Object send(String path, String verb, String body) throws DriverException {
        prepare();
        WcRestQueryBuilder builder = (WcRestQueryBuilder) request;
        // Each call overwrites the shared builder's endpoint before buildCommand composes the URL.
        builder.setEndpoint(path);
        url = builder.buildCommand();
        method = verb;
        // An empty body is still set, so the previous call's body is replaced.
        httpSettings.setBody(body);
        flushRequest(null);
        String text = responseHandler.response.getBody();
        // An empty response yields null instead of a parse error, and the callers' select calls
        // receive that null.
        return Utils.isEmpty(text) ? null : JsonReader.parse(text);
    }

    private static boolean isJsonArray(String text) {
        try {
            // JSON that parses to anything but a List, e.g. {"a":1}, gives false, as does text the
            // parser rejects.
            return JsonReader.parse(text) instanceof List;
        } catch (DriverException e) {
            return false;
        }
    }

    private String signInUrl(String path) {
        String base = core.getProperty("url");
        // Puts exactly one slash between the url property and the path, whether or not the
        // property ends in one.
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    private String setting(String name, String label) throws DriverException {
        String value = core.getProperty(name);
        // A missing setting fails before any network use, naming the label in the message.
        if (Utils.isEmpty(value)) {
            throw Errors.create("500", "{0} is required: set it in the connection.", label);
        }
        return value;
    }

    private String callbackUrl(Hashtable<String, String> inputs) throws DriverException {
        String callback = inputs.get("callbackurl");
        // A CallbackURL input overrides the connection's callbackurl; the method throws only when
        // neither is set.
        return Utils.isEmpty(callback) ? setting("callbackurl", "CallbackURL") : callback;
    }

    /**
     * The store's authorize address for the client, the callback URL and the scope and state given.
     */
    private String authorizeUrl(Hashtable<String, String> inputs) throws DriverException {
        StringBuilder sb = new StringBuilder(signInUrl("oauth/authorize"));
        sb.append("?client_id=").append(RestQueryBuilder.encode(setting("oauthclientid", "OAuthClientId")));
        sb.append("&redirect_uri=").append(RestQueryBuilder.encode(callbackUrl(inputs))).append("&response_type=code");
        // scope and state are added only when given, each URL-encoded; response_type is always
        // code.
        for (String name : new String[] { "scope", "state" }) {
            if (!Utils.isEmpty(inputs.get(name))) {
                sb.append('&').append(name).append('=').append(RestQueryBuilder.encode(inputs.get(name)));
            }
        }
        return sb.toString();
    }

    /**
     * Posts the grant with the client's id and secret to oauth/token; the token's outputs. An error
     * answer raises its error and description.
     */
    private Hashtable<String, String> token(String grant) throws DriverException {
        HttpSettings settings = new HttpSettings();
        settings.setUrl(signInUrl("oauth/token"));
        settings.setMethod("POST");
        settings.setContentType("application/x-www-form-urlencoded");
        settings.setBody(grant + "&client_id=" + RestQueryBuilder.encode(setting("oauthclientid", "OAuthClientId"))
                + "&client_secret=" + RestQueryBuilder.encode(setting("oauthclientsecret", "OAuthClientSecret")));
        PropertyMap properties = core.createProperties();
        // The request runs with authscheme none, while the client credentials travel in the form
        // body.
        properties.put("authscheme", "none");
        ResponseHandler handler = new ResponseHandler();
        // The form reaches core.execute through the OpSettings setting, so this must be set before
        // execute runs.
        core.setSetting("OpSettings", settings);
        core.execute(handler, properties);

        Object answer = null;
        // A non-JSON body leaves answer null, so the error branch reports the HTTP status.
        try {
            answer = JsonReader.parse(handler.response.getBody());
        } catch (DriverException notJson) {
            // the status alone describes the error
        }
        int status = handler.response.getStatus();
        Object token = JsonReader.select(answer, "/json/access_token");
        // An answer lacking access_token also fails; e.g. status 400 with no JSON gives code "400"
        // and the generic message.
        if (status >= 400 || token == null) {
            Object error = JsonReader.select(answer, "/json/error");
            Object description = JsonReader.select(answer, "/json/error_description");
            throw new DriverException(error == null ? String.valueOf(status) : error.toString(),
                    description == null ? "The token request failed with HTTP status " + status + "." : description.toString());
        }
        Object refresh = JsonReader.select(answer, "/json/refresh_token");
        Object expires = JsonReader.select(answer, "/json/expires_in");
        Hashtable<String, String> out = new Hashtable<String, String>();
        out.put("OAuthAccessToken", token.toString());
        // Without a new refresh token, the access token stands in its place; ExpiresIn is -1 when
        // absent.
        out.put("OAuthRefreshToken", refresh == null ? token.toString() : refresh.toString());
        out.put("ExpiresIn", expires == null ? "-1" : expires.toString());
        return out;
    }

    /**
     * The APP flow: listens on the callback URL's port on this machine, opens the authorize address
     * in the desktop's browser (or prints it where there is none) and waits for the redirect that
     * carries the code, up to Timeout seconds (300 when unset).
     */
    private String waitForCode(String address, String callback, String state) throws DriverException {
        URI uri = URI.create(callback);
        // A blank Timeout becomes 0, which the line below turns into 300 seconds.
        int seconds = Integer.parseInt(Utils.ifEmpty(core.getProperty("timeout").trim(), "0"));
        try (ServerSocket server = new ServerSocket(uri.getPort() > 0 ? uri.getPort() : 80, 5, InetAddress.getByName("127.0.0.1"))) {
            // The timeout bounds each accept, so every request that does not finish the sign-in
            // restarts the wait.
            server.setSoTimeout((seconds > 0 ? seconds : 300) * 1000);
            openBrowser(address);
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Only the request line matters: "GET /cb?code=x&state=s HTTP/1.1" yields the
                    // target /cb?code=x&state=s.
                    String[] requestLine = Utils.ifEmpty(reader.readLine(), "").split(" ");
                    // Reading up to the blank line consumes the request's headers before the reply
                    // is written.
                    for (String line = reader.readLine(); !Utils.isEmpty(line); line = reader.readLine()) {
                        // the headers are not needed
                    }
                    Hashtable<String, String> query = new Hashtable<String, String>();
                    String target = requestLine.length > 1 ? requestLine[1] : "";
                    for (String pair : target.contains("?") ? target.substring(target.indexOf('?') + 1).split("&") : new String[0]) {
                        String[] kv = pair.split("=", 2);
                        // Keys and values are URL-decoded; a pair without = maps to "".
                        query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                    }
                    // A request with neither code nor error gets a 404, and the loop waits for the
                    // next connection.
                    boolean done = query.containsKey("code") || query.containsKey("error");
                    String page = done ? "The sign-in is complete: you may close this window." : "Waiting for the sign-in.";
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 " + (done ? "200 OK" : "404 Not Found") + "\r\nContent-Type: text/html; charset=UTF-8\r\nConnection: close\r\n\r\n<html><body>"
                            + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // An error redirect still receives the 200 page before the exception carries
                    // its error and description.
                    if (query.containsKey("error")) {
                        throw new DriverException(query.get("error"), Utils.ifEmpty(query.get("error_description"), query.get("error")));
                    }
                    // When a state was sent, a redirect with a different or missing state is
                    // rejected.
                    if (done && !Utils.isEmpty(state) && !state.equals(query.get("state"))) {
                        throw new DriverException("500", "The sign-in redirect carried another state than the one sent.");
                    }
                    if (done) {
                        return query.get("code");
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            throw new DriverException("500", "No sign-in redirect reached " + callback + " in time.", e);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers a callback URI.create cannot parse or a port outside
            // the range ServerSocket accepts.
            throw new DriverException("500", "Could not wait for the sign-in on " + callback + ": " + e.getMessage(), e);
        }
    }

    private void openBrowser(String address) {
        try {
            // The address is printed instead when the environment is headless, browsing is
            // unsupported or browse throws.
            if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(address));
                return;
            }
        } catch (Exception e) {
            // printed below
        }
        System.out.println("Open this address in a web browser to sign in: " + address);
        System.out.flush();
    }
}
