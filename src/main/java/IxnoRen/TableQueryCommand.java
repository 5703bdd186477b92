/*
 * Runs a query against one named table: execute opens a cursor, and fetchRows drains that cursor
 * into a list, so execute has to run first. The inherited connection, statement, target and
 * parameters define the query. The RowSource given to the constructor goes to the cursor and, if
 * it also implements RowCallback, is registered as the cursor's callback.
 */
package IxnoRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class TableQueryCommand
        extends QueryCommand
{
  private RowSource resultSource;
  private RowCursor cursor;

  public TableQueryCommand(DataConnection connection, QueryStatement statement, Object target, Hashtable parameters, RowSource source)
  {
    super(connection, statement, target, parameters);
    this.resultSource = source;
  }

  @Override
  public void execute()
          throws Exception
  {
    // target must be a String table name. An unknown table skips openCursor and leaves the cursor
    // field as it was, which is null on a first call, so fetchRows then returns an empty list.
    TableInfo tableDesc = this.connection.findTable((String)this.target);
    Hashtable queryParams = this.parameters;

    if (tableDesc != null)
    {
      if (this.parameters == null) {
        // A null parameter table is replaced with an empty one, so openCursor never receives null
        // parameters.
        queryParams = new Hashtable();
      }
      this.cursor = this.connection.openCursor(this.statement, tableDesc, queryParams, this.resultSource);
    }
    if (this.cursor != null)
    {
      // Every cursor opened here gets page size 1 and max rows -1.
      this.cursor.setPageSize(1);
      this.cursor.setMaxRows(-1);
      if ((this.resultSource instanceof RowCallback)) {
        this.cursor.setCallback((RowCallback)this.resultSource);
      }
    }
  }

  @Override
  public List<DataRow> fetchRows()
          throws DataException
  {
    List<DataRow> rows = new ArrayList();
    if (this.cursor != null) {
      // The loop ends at the first cancellation or when next(-1) reports no more rows; rows
      // already read are still returned.
      while (!this.cursor.isCancelled() && this.cursor.next(-1)) {
        rows.add((DataRow)this.cursor.getRow());
      }
    }
    return rows;
  }

}
