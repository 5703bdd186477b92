package IxnoRen;

/**
 * Finds the parsed schema of a table by the name SQL gives it.
 */
public interface SchemaProvider
{
  TableInfo findTable(String name)
          throws DriverException;
}
