package IxnoRen;

/**
 * The rows a write takes its values from, read one after the other.
 */
public interface RowReader {

    boolean next() throws DriverException;

    /**
     * The index of a column by name, or -1 when the rows have no such column.
     */
    int findColumn(String name) throws DriverException;

    String getString(int index) throws DriverException;
}
