package IxnoRen;

import java.util.Hashtable;

/**
 * One REST operation on a table: it builds its request through a RestQueryBuilder, sends it through
 * the connection and reads the answer with a ResponseParser.
 */
public abstract class RestOperation {

    protected ResponseParser parser;
    protected RestQueryBuilder request;
    protected ResponseHandler responseHandler;
    protected String tableName;
    protected QueryStatement statement;
    protected CoreConnection connection;
    protected CoreConnection session;
    protected PropertyMap properties;
    protected HttpSettings httpSettings;
    protected TableInfo columns;
    protected String url;
    protected Hashtable<String, String> requestHeaders = new Hashtable<String, String>();
    protected String method = "GET";
    /**
     * Where an error answer holds its message and its code, e.g. "/json/message".
     */
    protected String[] errorMessagePaths = new String[0];
    protected String[] errorCodePaths = new String[0];

    /**
     * Creates the parser, request builder and response handler; tableName, statement and
     * connection are set.
     */
    public abstract void init() throws DriverException;

    public void configure(OperationConfig config) throws DriverException {
        connection = config.connection;
        session = config.connection;
        statement = config.statement;
        columns = config.table;
        tableName = columns.getName();
        properties = config.properties;
        httpSettings = new HttpSettings();
        init();

        request.statementType = statement == null ? QueryType.SELECT : statement.getType();
        request.tableName = tableName;
        request.metadata = columns;
        try {
            request.setPerPage(Integer.parseInt(Utils.ifEmpty(properties.getProperty("pagesize"), "0").trim()));
        } catch (NumberFormatException e) {
            request.setPerPage(0);
        }
    }

    /**
     * Sends the request of the settings and reads the rows of the answer into the sink. An error
     * answer (status 400 or more) raises a DriverException with the message and code found at
     * errorMessagePaths and errorCodePaths.
     */
    public void executeRequest(ResponseHandler handler, PropertyMap properties, ResultSink sink, HttpSettings settings) throws DriverException {
        connection.setSetting("OpSettings", settings);
        connection.execute(handler, properties);
        ResponseHandler.Response response = handler.response;

        if (response.getStatus() >= 400) {
            Object document = null;
            try {
                document = JsonReader.parse(response.getBody());
            } catch (DriverException notJson) {
                // the status alone describes the error
            }
            String message = find(document, errorMessagePaths, "The request failed with HTTP status " + response.getStatus() + ".");
            throw new DriverException(find(document, errorCodePaths, String.valueOf(response.getStatus())), message);
        }
        if (sink != null) {
            parser.parse(response.getBody(), columns, sink);
        }
    }

    private static String find(Object document, String[] paths, String fallback) {
        for (String path : paths) {
            Object value = document == null ? null : JsonReader.select(document, path);
            if (value != null && !(value instanceof java.util.Map) && !value.toString().isEmpty()) {
                return value.toString();
            }
        }
        return fallback;
    }
}
