/*
 * Subclasses receive the connection, the statement, the target and the raw parameter table through
 * the protected constructor, and implement execute and fetchRows for their own kind of statement.
 */
package IxnoRen;

import java.util.Hashtable;
import java.util.List;

/**
 * Runs one parsed statement against its target through the connection's data layer.
 */
abstract class QueryCommand
{
  protected DataConnection connection;
  protected QueryStatement statement;
  protected Object target;
  /**
   * Raw Hashtable, so the types of its keys and values are left to each subclass.
   */
  protected Hashtable parameters;

  protected QueryCommand(DataConnection connection, QueryStatement statement, Object target, Hashtable parameters)
  {
    this.connection = connection;
    this.statement = statement;
    this.target = target;
    this.parameters = parameters;
  }

  public abstract void execute()
          throws Exception;

  public abstract List<DataRow> fetchRows()
          throws DataException;
}
