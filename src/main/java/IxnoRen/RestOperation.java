package IxnoRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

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

    // JsonOperation's, for the writes below
    protected abstract String buildJsonBody() throws DriverException;

    public abstract void flushRequest(ResultSink sink) throws DriverException;

    public abstract void processRows(RowReader rows, String callerName, ResultSink sink, boolean isbulk) throws DriverException;

    /**
     * A JsonOperation for a write of the statement on the table.
     */
    static JsonOperation forWrite(CoreConnection connection, QueryStatement statement, TableInfo table) throws DriverException {
        JsonOperation op = new JsonOperation();
        op.configure(new OperationConfig(connection, statement, new WriteTable(table), connection.createProperties()));
        return op;
    }

    /**
     * Writes one row: the statement's values (INSERT values, UPDATE SET values; input columns
     * such as ReferenceNumber are left out) and the row's criteria (its key, and the columns that
     * fill {placeholders} of the path) become the request's parameters, the key under "id", which
     * buildCommand makes the item's path. INSERT and UPDATE send the body buildJsonBody builds;
     * DELETE sends none and asks force=true.
     */
    public void writeRow(Map<String, Object> values, Map<String, String> criteria) throws DriverException {
        QueryType type = statement.getType();
        Hashtable<String, QueryParameter> params = request.getParameters();
        params.clear();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            ColumnInfo column = columns.getColumn(value.getKey());
            if (column == null) {
                throw Errors.create("500", "Column {0} does not exist in table {1}.", value.getKey(), tableName);
            }
            if (!column.isInput()) {
                params.put(column.getName().toLowerCase(), new QueryParameter(column.getName(), QueryStatement.toText(value.getValue()), FilterOperator.EQUAL, column));
            }
        }
        for (ColumnInfo column : columns.getColumns()) {
            QueryParameter given = params.get(column.getName().toLowerCase());
            if (type == QueryType.INSERT && column.isRequired() && (given == null || Utils.isNullOrEmpty(given.getValue()))) {
                throw Errors.create("500", "Column {0} is required.", column.getName());
            }
        }
        for (Map.Entry<String, String> criterion : criteria.entrySet()) {
            ColumnInfo column = columns.getColumn(criterion.getKey());
            String key = isPlaceholder(columns, column) ? column.getName().toLowerCase() : "id";
            params.put(key, new QueryParameter(column.getName(), criterion.getValue(), FilterOperator.EQUAL, column, "iscriteria"));
        }
        url = request.buildCommand();
        method = type == QueryType.INSERT ? "POST" : type == QueryType.UPDATE ? "PUT" : "DELETE";
        if (type == QueryType.DELETE) {
            url += "?force=true";
        }
        httpSettings.setBody(type == QueryType.DELETE ? "" : buildJsonBody());
        flushRequest(null);
    }

    /**
     * Sends the rows to the table's batch path (the criteria fill its {placeholders}) through
     * processRows, as the create, update or delete list of the statement's type, 100 rows a
     * request, and then the last partial request, which processRows leaves in the body. Returns
     * the number of rows the API took; a row it refused raises its error.
     */
    public int writeBatch(RowReader rows, Map<String, String> criteria) throws DriverException {
        QueryType type = statement.getType();
        request.getParameters().clear();
        for (Map.Entry<String, String> criterion : criteria.entrySet()) {
            request.getParameters().put(criterion.getKey().toLowerCase(), new QueryParameter(criterion.getKey(), criterion.getValue(), FilterOperator.EQUAL, columns.getColumn(criterion.getKey()), "iscriteria"));
        }
        url = request.buildCommand() + "/batch";
        method = "POST";
        final int[] taken = new int[1];
        parser = new ResponseParser() {
            @Override
            public void parse(String json, TableInfo table, ResultSink sink) throws DriverException {
                Object answer = JsonReader.parse(json);
                for (String list : new String[] { "create", "update", "delete" }) {
                    Object done = JsonReader.member(answer, list);
                    for (Object item : done instanceof List ? (List<?>) done : new ArrayList<Object>()) {
                        Object error = JsonReader.member(item, "error");
                        if (error != null) {
                            throw new DriverException(String.valueOf(JsonReader.member(error, "code")), String.valueOf(JsonReader.member(error, "message")));
                        }
                        taken[0]++;
                    }
                }
            }
        };
        ResultSink none = row -> { };
        processRows(rows, type == QueryType.INSERT ? "create" : type == QueryType.UPDATE ? "update" : "delete", none, true);
        if (responseHandler != null) {
            flushRequest(none);
        }
        return taken[0];
    }

    /**
     * True when a path of the table's apiPath has a {placeholder} naming the column.
     */
    static boolean isPlaceholder(TableInfo table, ColumnInfo column) {
        return !column.isInput() && Utils.contains(table.getProperty("other:apiPath"), "{" + column.getName() + "}", true);
    }

    /**
     * The columns that name one row of the table: its key (Id where no column is marked key) and
     * the columns that fill {placeholders} of its path.
     */
    static List<ColumnInfo> rowKey(TableInfo table) {
        boolean marked = false;
        for (ColumnInfo column : table.getColumns()) {
            marked |= column.isKey();
        }
        List<ColumnInfo> key = new ArrayList<ColumnInfo>();
        for (ColumnInfo column : table.getColumns()) {
            if ((marked ? column.isKey() : Utils.equalsIgnoreCase(column.getName(), "Id")) || isPlaceholder(table, column)) {
                key.add(column);
            }
        }
        return key;
    }

    /**
     * A table's schema as a write reads it: a column that no schema has and whose name starts with
     * "metadata_" is a meta_data entry, its key the rest of the name.
     */
    private static final class WriteTable extends TableInfo {

        private final TableInfo base;

        WriteTable(TableInfo base) {
            super("", false);
            this.base = base;
        }

        @Override
        public String getName() {
            return base.getName();
        }

        @Override
        public String getProperty(String attr) {
            return base.getProperty(attr);
        }

        @Override
        public List<ColumnInfo> getColumns() {
            return base.getColumns();
        }

        @Override
        public ColumnInfo getColumn(String name) {
            ColumnInfo column = base.getColumn(name);
            if (column == null && Utils.startsWith(name, "metadata_", true)) {
                Hashtable<String, String> attributes = new Hashtable<String, String>();
                attributes.put("name", name);
                attributes.put("other:internalname", name);
                column = new ColumnInfo("attr", attributes);
            }
            return column;
        }
    }

    private static String find(Object document, String[] paths, String fallback) {
        for (String path : paths) {
            Object value = document == null ? null : JsonReader.select(document, path);
            if (value != null && !(value instanceof Map) && !value.toString().isEmpty()) {
                return value.toString();
            }
        }
        return fallback;
    }
}
