package IxnoRen;

import java.util.List;

/**
 * The result of one statement: columns and rows for a query or a procedure, or an update count
 * for a write.
 */
public class StatementResult {
  private final ResultColumn[] columns;
  private final List<Object[]> rows;
  private final boolean procedure;
  private final int updateCount;

  public StatementResult(ResultColumn[] columns, List<Object[]> rows, boolean procedure) {
    this.columns = columns;
    this.rows = rows;
    this.procedure = procedure;
    this.updateCount = -1;
  }

  public StatementResult(int updateCount) {
    this.columns = null;
    this.rows = null;
    this.procedure = false;
    this.updateCount = updateCount;
  }

  public ResultColumn[] getColumns() {
    return columns;
  }

  public List<Object[]> getRows() {
    return rows;
  }

  /**
   * -1 for a result with rows.
   */
  public int getUpdateCount() {
    return updateCount;
  }

  public boolean isProcedure() {
    return procedure;
  }
}
