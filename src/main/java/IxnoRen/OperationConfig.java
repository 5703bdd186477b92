package IxnoRen;

/**
 * What an operation runs on: the connection, the statement, the table's schema and the settings.
 */
public class OperationConfig {

    final CoreConnection connection;
    final QueryStatement statement;
    final TableInfo table;
    final PropertyMap properties;

    public OperationConfig(CoreConnection connection, QueryStatement statement, TableInfo table, PropertyMap properties) {
        this.connection = connection;
        this.statement = statement;
        this.table = table;
        this.properties = properties;
    }
}
