/*
 * A schema provider that can also open a row cursor for a query on a table.
 */
package IxnoRen;

import java.util.Hashtable;

public interface DataConnection
        extends SchemaProvider
{
  RowCursor openCursor(QueryStatement statement, TableInfo table, Hashtable parameters, RowSource source)
          throws Exception;
}
