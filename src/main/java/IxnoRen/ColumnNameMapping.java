package IxnoRen;

import java.util.HashMap;

/**
 * Finds a result column by its label or name, case-insensitively; a label wins over another
 * column's name, and the first of equal names wins.
 */
public class ColumnNameMapping {
  private final HashMap<String, Integer> indexes = new HashMap<String, Integer>();

  public ColumnNameMapping(ResultColumn[] columns) {
    for (int i = columns.length - 1; i >= 0; i--) {
      indexes.put(columns[i].getName().toLowerCase(), i + 1);
    }
    for (int i = columns.length - 1; i >= 0; i--) {
      indexes.put(columns[i].getLabel().toLowerCase(), i + 1);
    }
  }

  /**
   * The 1-based index of the column, or -1 when none has that label or name.
   */
  public int find(String name) {
    Integer index = (name == null) ? null : indexes.get(name.toLowerCase());
    return (index == null) ? -1 : index;
  }
}
