/*
 * Turns SQL-style insert, update and delete rows into JSON request bodies and sends them to a REST
 * API whose root URL is discovered once and shared through the session cache. init creates the
 * parser, request builder and response handler and loads the table's config, which configure then
 * uses to set the endpoint, pagination and API root. processRows walks the input rows. It either
 * fills request parameters that buildJsonBody turns into one body per row, or, in bulk mode, packs
 * rows into batched arrays of up to 100 objects. Column values that name a temp table are expanded
 * into nested JSON arrays built from that temp table's rows.
 */
package IxnoRen;

import java.sql.Types;

public class JsonOperation extends RestOperation {

    /**
     * Static, so it is shared by every instance; it serializes the first base-URL discovery for
     * paginated SELECTs.
     */
    private static final Object lock = new Object();
    /**
     * Stays null when tableName is empty or the statement is schema-only, and applyUrlSettings
     * then leaves the endpoint and pagination flag untouched.
     */
    protected TableInfo configSource;

    @Override
    public void init() throws DriverException {
        parser = new ResponseParser();
        request = new WcRestQueryBuilder();
        responseHandler = new ResponseHandler();
        if (!Utils.isNullOrEmpty(tableName) && (statement == null || !statement.isSchemaOnly())) {
            // The "#temp" marker is stripped so a temp-table name loads the config of its
            // underlying table.
            configSource = DriverUtil.loadTableConfig(connection, Utils.replace(tableName, "#temp", ""), true);
        }
    }

    @Override
    public void configure(OperationConfig config) throws DriverException {
        // The error paths are assigned before super.configure so that they are already in place
        // when the base class configures itself.
        errorMessagePaths = new String[] { "/json/message" };
        errorCodePaths = new String[] { "/json/code" };
        super.configure(config);
        // Relies on the request builder and configSource created in init, so init has to run
        // before configure.
        applyUrlSettings();

        httpSettings.setContentType(ContentType.JSON);
    }

    private void applyUrlSettings() throws DriverException {
        WcRestQueryBuilder urlProvider = (WcRestQueryBuilder) request;

        if (configSource != null) {
            urlProvider.setEndpoint(configSource.getProperty("other:apiPath"));
            // Pagination defaults to true when the property is missing or unparseable.
            urlProvider.setPaginated(Utils.toBoolean(configSource.getProperty("other:supportsFilterParameters"), true));
        }
        urlProvider.setBaseUrl(properties.getProperty("url"));

        // ResolveUrl defaults to true. When it is false, no HEAD request is made and the
        // configured url is used directly as the API root.
        if (Utils.toBoolean(properties.getProperty("ResolveUrl"), true)) {
            SharedCache context = session.getSharedCache();

            // Only paginated SELECTs go through the locked path; every other statement discovers
            // the root, or reuses the cached one, without taking the lock.
            if (statement != null && statement.getType() == QueryType.SELECT && urlProvider.isPaginated()) {
                resolveBaseUrl(context);
            } else {
                discoverBaseUrl(context);
            }
        } else {
            urlProvider.setApiRoot(properties.getProperty("url"));
        }
    }

    /**
     * Builds one JSON object from the parameters currently in the request, which processRows fills
     * in non-bulk mode. Each parameter is either skipped, written as meta_data entries, written
     * under line_items, or written to /json/<internal name or column name>. Read-only columns are
     * collected, and any that are found are all reported together in a single error after the
     * loop.
     */
    protected String buildJsonBody() throws DriverException {
        JsonWriter jsonBuilder = new JsonWriter();
        JsonWriter updateJson = new JsonWriter();
        StringBuilder nonEditableColumns = new StringBuilder();
        String requestKey;
        String internalName;
        String value;
        QueryParameter column;
        String col;
        int dataType;
        int metaIndex = 0;

        for (String key : ((WcRestQueryBuilder) request).getParameterNames()) {
            column = request.getParameters().get(key);
            value = column.getValue();
            ColumnInfo columnInfo = columns.getColumn(key);
            if (columnInfo.isReadOnly()) {
                // On UPDATE, a read-only key column is used to identify the record and is skipped
                // silently. Any other read-only column is an error.
                if (statement.getType() != QueryType.UPDATE || !columnInfo.isKey()) {
                    nonEditableColumns.append(columnInfo.getName()).append(", ");
                }
                continue;
            }
            // Criteria parameters only identify the target, so they are not written into the body
            // unless they belong to a key column.
            if (Utils.equalsIgnoreCase(column.getKind(), "iscriteria") && !columnInfo.isKey()) {
                continue;
            }
            dataType = DriverUtil.toJsonType(columnInfo.getDataType(), JsonValueType.STRING);
            // Falls back to the parameter name when the column has no internal name and lowercases
            // the result, so "Name" becomes "/json/name".
            col = Utils.ifEmpty(columnInfo.getAttribute("other:internalname"), column.getName()).toLowerCase();
            internalName = column.getColumn().getAttribute("other:internalname");
            if (Utils.equalsIgnoreCase(column.getName(), "Metadata")) {
                // For example, the value "color:red,size" gives meta_data[0] = {key: color, value:
                // red} and meta_data[1] = {key: size, value: ""}. metaIndex carries on across
                // columns, so entries from later columns do not overwrite earlier ones.
                String[] metaList = Utils.split(value, true, ',', true, true);

                for (String metaEntry : metaList) {
                    String[] mtValArr = Utils.split(metaEntry, true, ':', true, true);
                    String mtValue = "";

                    if (mtValArr.length > 1) {
                        mtValue = mtValArr[1];
                    }
                    addMetaData(mtValArr[0], mtValue, metaIndex, jsonBuilder);
                    metaIndex++;
                }
                continue;
            }

            // A column whose internal name is "metadata_gift" is sent as a meta_data entry with
            // the key "gift".
            if (Utils.startsWith(internalName, "metadata_", true)) {
                addMetaData(Utils.replace(internalName, "metadata_", ""), value, metaIndex, jsonBuilder);
                metaIndex++;
                continue;
            }

            if (Utils.equalsIgnoreCase(tableName, "orderLineItems")) {
                // Keeps only the part after the first '/', so "line_items/quantity" becomes
                // /json/line_items[0]/quantity. If there is no slash, indexOf returns -1 and the
                // whole name is kept.
                String cleanCol = internalName.substring(internalName.indexOf('/') + 1);
                jsonBuilder.put("/json/line_items[0]/" + cleanCol, value, dataType);
                continue;
            }

            if (Utils.contains(value, "#Temp", true)) {
                // The temp-table reference is replaced by the JSON array text built from that
                // table's rows.
                value = buildUpdateJson(value, column.getName(), updateJson);
            }
            if (!Utils.isNullOrEmpty(columnInfo.getAttribute("other:aggregate"))) {
                // Aggregate columns already hold JSON text, so RAW writes them unquoted.
                dataType = JsonValueType.RAW;
            }

            requestKey = "/json/" + col;
            jsonBuilder.put(requestKey, value, dataType);
        }

        if (nonEditableColumns.length() > 0) {
            // Removes the trailing ", " that was left after the last collected name.
            nonEditableColumns.setLength(nonEditableColumns.length() - 2);
            throw Errors.create("500", "{0} are read-only columns that can not be inserted.", nonEditableColumns);
        }

        return jsonBuilder.toString();
    }

    /**
     * Reads every row of the named temp table and writes each one as /json[rowIndex]/field, typed
     * from the temp table's schema. The required-column check runs per row after that row's fields
     * have been written, so a missing required value still fails the whole call. Any exception,
     * including validation errors, comes back as a WrappedDriverException.
     */
    protected String buildUpdateJson(String value, String columnName, JsonWriter jsonBuilder) throws DriverException {
        try {
            TableInfo tempSchema = DriverUtil.loadTempSchema(session, Utils.replace(value, "#temp", ""));
            PropertyMap[] rows = fetchRows(value, columnName);
            for (int rIdx = 0; rIdx < rows.length; rIdx++) {
                PropertyMap thisRow = rows[rIdx];
                for (String colName : thisRow.getNames()) {
                    // Look up the column definition
                    ColumnInfo columnInfo = tempSchema.getColumn(colName);

                    if (columnInfo.isReadOnly() && !columnInfo.isKey()) {
                        throw new DriverException("", Utils.format("Column [{0}] could not be updated. This column is read-only.", tempSchema.getDisplayName(colName)));
                    }
                    String fieldName = Utils.ifEmpty(tempSchema.getColumnAttribute(colName, "other:internalname"), colName);
                    if (fieldName.contains("/")) {
                        // Only the part after the first '/' is kept, so "billing/city" is written
                        // as the field "city".
                        fieldName = fieldName.substring(fieldName.indexOf('/') + 1);
                    }
                    int dataType = DriverUtil.toJsonType(tempSchema.getDataType(colName), JsonValueType.STRING);
                    jsonBuilder.put("/json[" + rIdx + "]/" + fieldName, thisRow.get(colName), dataType);
                }

                for (ColumnInfo column: tempSchema.getColumns()) {
                    if (Utils.toBoolean(column.getAttribute("required"), false) && Utils.isNullOrEmpty(thisRow.get(column.getName()))) {
                        throw new DriverException("", Utils.format("Column {0} is required.", column.getName()));
                    }
                }

            }
            String jsonResult = jsonBuilder.toString();
            // A temp table with no rows yields the empty array "[]" instead of an empty string.
            return (jsonResult.length() == 0) ? "[]" : jsonResult;
        } catch (Exception ex) {
            throw new WrappedDriverException(ex);
        } finally {
            // The result has already been captured as a string, so clearing here only empties the
            // writer the caller passed in.
            jsonBuilder.clear();
        }
    }

    private void addMetaData(String mtKey, String mtValue, int index, JsonWriter jsonBuilder) throws DriverException {
        // The {0} placeholder is filled with "key" and then "value", giving the sibling paths
        // meta_data[n]/key and meta_data[n]/value.
        String formatString = "/json/meta_data[" + index + "]/{0}";
        String jsonKey = Utils.format(formatString, "key");
        String jsonValue = Utils.format(formatString, "value");
        jsonBuilder.put(jsonKey, mtKey, JsonValueType.STRING);
        jsonBuilder.put(jsonValue, mtValue, JsonValueType.STRING);
    }

    private PropertyMap[] fetchRows(String value, String columnName) throws Exception {
        try {
            // The temp table is released in the finally block, whether the read succeeds or
            // throws.
            return TempTables.read(session.getTempTableStore(), value, columnName, "", false, true);
        } finally {
            TempTables.release(session.getTempTableStore(), value);
        }
    }

    private void resolveBaseUrl(SharedCache context) throws DriverException {

        // Double-checked: discoverBaseUrl checks the cache again inside the lock, so threads that
        // were waiting reuse the root found by the first one instead of issuing their own HEAD
        // requests.
        if (context.get("resolvedBaseUrl") == null) {
            synchronized (lock) {
                discoverBaseUrl(context);
            }
        } else {
            ((WcRestQueryBuilder) request).setApiRoot((String) CacheUtil.get(context, "resolvedBaseUrl"));
        }
    }

    /**
     * Sends an unauthenticated HEAD request to the base URL and takes the API root from the first
     * entry of the "link" response header, caching it under "resolvedBaseUrl". For example, the
     * header value `<base/api/>; rel="x"` becomes "base/api/".
     */
    private void discoverBaseUrl(SharedCache context) throws DriverException {
        WcRestQueryBuilder urlProvider = (WcRestQueryBuilder) request;

        if (context.get("resolvedBaseUrl") != null) {
            urlProvider.setApiRoot((String) CacheUtil.get(context, "resolvedBaseUrl"));
            return;
        }

        HttpSettings headSettings = new HttpSettings();
        headSettings.setUrl(urlProvider.getBaseUrl());
        headSettings.setMethod("HEAD");
        headSettings.setContentType(ContentType.JSON);
        // The copy keeps the connection properties unchanged and turns authentication off only for
        // this probe.
        PropertyMap headProperties = connection.createProperties();
        Utils.copyProperties(properties, headProperties, false);
        headProperties.put("authscheme", "none");

        connection.setSetting("OpSettings", headSettings);
        connection.execute(responseHandler, headProperties);
        // The operation's own HTTP settings are put back so that later requests do not reuse the
        // HEAD settings.
        connection.setSetting("OpSettings", httpSettings);

        String apiRoot = "";
        try {
            apiRoot = responseHandler.response.getHeaders().get("link");
            apiRoot = Utils.replaceAll(apiRoot, "[<>]", "");
            apiRoot = apiRoot.split(";")[0].trim();
        } catch (Exception ignore) {
            apiRoot = urlProvider.getBaseUrl();
        }
        urlProvider.setApiRoot(apiRoot);
        CacheUtil.put(context, "resolvedBaseUrl", apiRoot);
    }

    /**
     * Reads rows until the reader is exhausted. In non-bulk mode each row becomes request
     * parameters, and then buildJsonBody produces the body and it is sent immediately. In bulk
     * mode each row becomes a JSON object appended to /json/<callerName>[n], and a request is sent
     * every 100 rows.
     */
    public void processRows(RowReader rows, String callerName, ResultSink sink, boolean isbulk) throws DriverException {
        int bulkCount = 0;
        JsonWriter bulkUpdateJson = new JsonWriter();
        ColumnMapping mapper = new ColumnMapping(rows, statement, columns, session);
        String[] cols = mapper.names;
        ColumnInfo[] fieldsArray = mapper.columns;

        while (rows.next()) {
            JsonWriter jsonBody = new JsonWriter();
            JsonWriter updateJson = new JsonWriter();
            String deleteRequest = "";
            boolean hasId = false;

            // ReferenceNumber ties a row to its nested temp-table rows and is never itself sent as
            // a field.
            String currRefNo = rows.getString(rows.findColumn("ReferenceNumber"));

            for (int i = 0; i < cols.length; i++) {
                if (Utils.equalsIgnoreCase(cols[i], "ReferenceNumber")) {
                    continue;
                }
                if (!isbulk) {
                    QueryParameter parameter = new QueryParameter();
                    parameter.setName(fieldsArray[i].getName());
                    parameter.setColumn(fieldsArray[i]);
                    parameter.setValue(rows.getString(rows.findColumn(cols[i])));
                    // Parameters are keyed by the lowercased column name, so a later row
                    // overwrites the previous row's values.
                    request.getParameters().put(fieldsArray[i].getName().toLowerCase(), parameter);
                } else {
                    String colName = fieldsArray[i].getName();
                    String value = rows.getString(rows.findColumn(cols[i]));

                    ColumnInfo columnInfo = columns.getColumn(colName);

                    int dataType = DriverUtil.toJsonType(columnInfo.getDataType(), JsonValueType.STRING);
                    String internalName = columnInfo.getAttribute("other:internalname");

                    // a DATE value is sent as an ISO date-time
                    if (columnInfo.getDataType() == Types.DATE) {
                        // A DATE value such as "2020-01-31" is reformatted as
                        // "2020-01-31T00:00:00".
                        value = DateValue.parse(value, true).format("yyyy-MM-dd'T'HH:mm:ss");
                    }

                    if (statement.getType() == QueryType.DELETE) {
                        if (!Utils.isNullOrEmpty(value) && !Utils.isNullOrEmpty(internalName)) {
                            // hasId reflects only the last column that had both a value and an
                            // internal name, and deleteRequest holds that column's value.
                            hasId = Utils.equalsIgnoreCase(colName, "id");
                            deleteRequest = value;
                        }
                    } else {

                        if (Utils.contains(value, "#Temp", true)) {
                            // Only the temp-table rows whose reference number matches this row are
                            // nested.
                            value = buildUpdateJsonForRef(value, colName, updateJson, currRefNo);
                        }

                        if (!Utils.isNullOrEmpty(columnInfo.getAttribute("other:aggregate"))) {
                            dataType = JsonValueType.RAW;
                        }

                        // Columns that are empty or have no internal name are left out of the bulk
                        // object entirely.
                        if (!Utils.isNullOrEmpty(value) && !Utils.isNullOrEmpty(internalName)) {
                            jsonBody.put("/json/" + internalName, value, dataType);
                        }
                    }
                }
            }

            // For DELETE, jsonBody stays empty, so the body is just the id value. For other
            // statements, deleteRequest is empty and the body is the object.
            String body = deleteRequest + jsonBody.toString();
            jsonBody.clear();
            if (isbulk) {
                if (statement.getType() == QueryType.DELETE && !hasId) {
                    throw new DriverException("500", "Id is required for bulk delete.");
                }
                // OBJECT embeds the body text as a nested object rather than as a quoted string.
                bulkUpdateJson.put("/json/" + callerName + "[" + bulkCount + "]", body, JsonValueType.OBJECT);
                bulkCount++;

                // After a full batch of 100 is sent, the counter and the writer are reset so the
                // next batch starts at index 0.
                if (100 == bulkCount) {
                    httpSettings.setBody(bulkUpdateJson.toString());
                    flushRequest(sink);
                    bulkCount = 0;
                    bulkUpdateJson.clear();
                }
            } else {
                body = buildJsonBody();
                httpSettings.setBody(body);

                flushRequest(sink);
            }
        }

        // A partial bulk batch is not sent here; it is left as the request body and
        // responseHandler is kept. In every other case responseHandler is set to null.
        if (!isbulk || (isbulk && bulkCount == 0)) {
            responseHandler = null;
        } else {
            httpSettings.setBody(bulkUpdateJson.toString());
        }
    }

    public void flushRequest(ResultSink sink) throws DriverException {
        // url, requestHeaders and method are copied in on each send because discoverBaseUrl can
        // replace the connection settings.
        httpSettings.setUrl(url);
        httpSettings.setHeaders(requestHeaders);
        httpSettings.setMethod(method);
        executeRequest(responseHandler, properties, sink, httpSettings);
    }

    /**
     * Works like buildUpdateJson, but it keeps only the rows whose referencenumber equals
     * currRefNo, or all rows when currRefNo is null, and it expands nested "#Temp" values
     * recursively. The index counts matched rows only, so for rows with refs A, B, A and currRefNo
     * A the output is json[0] and json[1].
     */
    protected String buildUpdateJsonForRef(String value, String columnName, JsonWriter jsonBuilder, String currRefNo) throws DriverException {
        try {
            JsonWriter updateJson = new JsonWriter();
            TableInfo tempSchema = DriverUtil.loadTempSchema(session, Utils.replace(value, "#temp", ""));
            PropertyMap[] rows = TempTables.read(session.getTempTableStore(), value, columnName, "", false, true);
            int bulkCount = 0;
            for (int rIdx = 0; rIdx < rows.length; rIdx++) {
                PropertyMap thisRow = rows[rIdx];
                //move out if refno mismatches
                if (currRefNo != null) {
                    if (!Utils.equalsIgnoreCase(thisRow.get("referencenumber"), currRefNo)) {
                        continue;
                    }
                }

                for (String colName : thisRow.getNames()) {
                    // The linking column is used only to match rows and is never written into the
                    // payload.
                    if (Utils.equalsIgnoreCase(colName, "referencenumber")) {
                        continue;
                    }

                    // Look up the column definition
                    ColumnInfo columnInfo = tempSchema.getColumn(colName);

                    if (columnInfo.isReadOnly() && !columnInfo.isKey()) {
                        throw new DriverException("", Utils.format("Column [{0}] could not be updated. This column is read-only.", tempSchema.getDisplayName(colName)));
                    }
                    String fieldName = Utils.ifEmpty(tempSchema.getColumnAttribute(colName, "other:internalname"), colName);
                    if (fieldName.contains("/")) {
                        fieldName = fieldName.substring(fieldName.indexOf('/') + 1);
                    }
                    String fieldValue = thisRow.get(colName);
                    int dataType = DriverUtil.toJsonType(tempSchema.getDataType(colName), JsonValueType.STRING);
                    if (Utils.contains(fieldValue, "#Temp", true)) {
                        // The nested call writes into its own local writer, which that call clears
                        // in its finally block, and the returned array text becomes this field's
                        // value.
                        fieldValue = buildUpdateJsonForRef(fieldValue, fieldName, updateJson, currRefNo);
                    }

                    if (!Utils.isNullOrEmpty(columnInfo.getAttribute("other:aggregate"))) {
                        dataType = JsonValueType.RAW;
                    }
                    jsonBuilder.put("/json[" + bulkCount + "]/" + fieldName, fieldValue, dataType);
                }

                bulkCount++;

                for (ColumnInfo column: tempSchema.getColumns()) {
                    if (Utils.toBoolean(column.getAttribute("required"), false) && Utils.isNullOrEmpty(thisRow.get(column.getName()))) {
                        throw new DriverException("", Utils.format("Column {0} is required.", column.getName()));
                    }
                }

            }
            String jsonResult = jsonBuilder.toString();
            return (jsonResult.length() == 0) ? "[]" : jsonResult;
        } catch (Exception ex) {
            throw new WrappedDriverException(ex);
        } finally {
            jsonBuilder.clear();
        }
    }
}
