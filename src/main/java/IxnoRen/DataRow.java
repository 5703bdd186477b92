package IxnoRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One row of a table: column values in column order, found by name case-insensitively.
 */
public class DataRow
{
  private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
  private final List<String> names = new ArrayList<String>();

  public Object get(String column)
  {
    return this.values.get(column.toLowerCase());
  }

  public void put(String column, Object value)
  {
    if (!this.values.containsKey(column.toLowerCase())) {
      this.names.add(column);
    }
    this.values.put(column.toLowerCase(), value);
  }

  public List<String> getNames()
  {
    return this.names;
  }
}
