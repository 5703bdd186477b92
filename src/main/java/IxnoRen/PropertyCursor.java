package IxnoRen;

/**
 * Walks the rows of a property table; get(column) reads the current row.
 */
public class PropertyCursor {
  private final String[][] rows;
  private final boolean[] visible;
  private int row = -1;

  public PropertyCursor(String[][] rows, boolean[] visible) {
    this.rows = rows;
    this.visible = visible;
  }

  public boolean next() {
    return ++row < rows.length;
  }

  public String get(int column) {
    return rows[row][column];
  }

  public boolean isVisible() {
    return visible[row];
  }
}
