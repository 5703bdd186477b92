package IxnoRen;

import java.sql.Types;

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
