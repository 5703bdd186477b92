package IxnoRen;

import java.util.Hashtable;

/**
 * The key columns of the child tables by lowercase table name: the columns whose parent rows are
 * walked when a statement does not give them.
 */
public abstract class KeyColumnMap
{
  protected Hashtable<String, String[]> keyColumns = new Hashtable<String, String[]>();

  public KeyColumnMap()
  {
    populateKeys();
  }

  public abstract void populateKeys();
}
