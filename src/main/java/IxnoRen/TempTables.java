package IxnoRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A connection's temp tables ("Child#TEMP"): rows kept by name until a write uses them.
 */
public class TempTables {

    private final Hashtable<String, List<PropertyMap>> tables = new Hashtable<String, List<PropertyMap>>();

    /**
     * The rows of the temp table (none when it is unknown). The column name, filter and flags are
     * the caller's; this plain store reads every row.
     */
    public static PropertyMap[] read(TempTables store, String name, String columnName, String filter, boolean b1, boolean b2) {
        List<PropertyMap> rows = store.tables.get(name.toLowerCase());
        return rows == null ? new PropertyMap[0] : new ArrayList<PropertyMap>(rows).toArray(new PropertyMap[0]);
    }

    public static void release(TempTables store, String name) {
        store.tables.remove(name.toLowerCase());
    }

    /**
     * True for a temp table's name ("Child#TEMP", any case).
     */
    static boolean isTemp(String name) {
        return name != null && name.toUpperCase().endsWith("#TEMP");
    }

    /**
     * Adds a row to the temp table; its first row makes it.
     */
    public static void insert(TempTables store, String name, PropertyMap row) {
        store.tables.computeIfAbsent(name.toLowerCase(), key -> new ArrayList<PropertyMap>()).add(row);
    }

    /**
     * Temp rows as a write reads them: column names[i] is read from the rows' column sources[i].
     */
    static final class Reader implements RowReader {

        private final List<PropertyMap> rows;
        private final String[] names;
        private final String[] sources;
        private int index = -1;

        Reader(List<PropertyMap> rows, String[] names, String[] sources) {
            this.rows = rows;
            this.names = names;
            this.sources = sources;
        }

        public boolean next() {
            return ++index < rows.size();
        }

        public int findColumn(String name) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * null for the index -1 of a column the rows lack.
         */
        public String getString(int index) {
            return index < 0 ? null : rows.get(this.index).get(sources[index]);
        }
    }
}
