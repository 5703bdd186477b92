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
}
