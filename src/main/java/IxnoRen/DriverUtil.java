package IxnoRen;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Hashtable;

final class DriverUtil {

    /**
     * The table's schema from the connection; when required, an unknown table is an error.
     */
    public static TableInfo loadTableConfig(CoreConnection connection, String tableName, boolean required) throws DriverException {
        TableInfo table = connection.findTable(tableName);
        if (table == null && required) {
            throw Errors.create("500", "Table {0} does not exist.", tableName);
        }
        return table;
    }

    /**
     * The schema of the base table of a temp table name ("Child#TEMP" or "Child").
     */
    public static TableInfo loadTempSchema(SchemaProvider provider, String tableName) throws DriverException {
        TableInfo table = provider.findTable(tableName);
        if (table == null) {
            throw Errors.create("500", "Table {0} does not exist.", tableName);
        }
        return table;
    }

    /**
     * A write needs the table's script of its method (POST, MERGE, DELETE) to run an operation:
     * a table with none raises ItemNotModifiableException, and an rsb:throw its error.
     */
    public static void checkScript(TableInfo table, QueryType type) throws DriverException {
        String method = type == QueryType.INSERT ? "POST" : type == QueryType.UPDATE ? "MERGE" : "DELETE";
        if (!table.hasScript(method)) {
            throw new ItemNotModifiableException();
        }
        for (Hashtable<String, String> step : table.getScript(method)) {
            if ("rsb:throw".equals(step.get("#tag"))) {
                throw new DriverException(step.get("code"), step.get("desc"));
            }
            if (Utils.startsWith(step.get("op"), "woocommerceado", true) && !Utils.isNullOrEmpty(table.getProperty("other:apiPath"))) {
                return;
            }
        }
        throw Errors.create("500", "The table {0} can not be written.", table.getName());
    }

    /**
     * A temp table's text as a value of the java.sql.Types type; null where it is none.
     */
    public static Object toValue(String text, int sqlType) {
        try {
            switch (text == null ? Types.NULL : sqlType) {
                case Types.NULL:
                    return null;
                case Types.BIGINT:
                    return Long.valueOf(text.trim());
                case Types.INTEGER:
                    return Integer.valueOf(text.trim());
                case Types.DOUBLE:
                    return Double.valueOf(text.trim());
                case Types.BOOLEAN:
                    return Boolean.valueOf(Utils.toBoolean(text, false));
                case Types.DATE:
                    return java.sql.Date.valueOf(text.trim().substring(0, 10));
                case Types.TIMESTAMP:
                    return Timestamp.valueOf(LocalDateTime.parse(text.trim().length() == 10 ? text.trim() + "T00:00:00" : text.trim()));
                default:
                    return text;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The JsonValueType a value of the java.sql.Types type is written as.
     */
    public static int toJsonType(int sqlType, int defaultType) {
        switch (sqlType) {
            case Types.BOOLEAN:
                return JsonValueType.BOOLEAN;
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DOUBLE:
                return JsonValueType.NUMBER;
            default:
                return defaultType;
        }
    }
}
