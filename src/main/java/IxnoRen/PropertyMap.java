package IxnoRen;

import java.util.LinkedHashMap;

/**
 * Named string values with case-insensitive names, in the order they were first put: the settings
 * an operation reads, or one row of a temp table.
 */
public class PropertyMap {

    private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public void put(String name, String value) {
        String key = name.toLowerCase();
        if (!names.containsKey(key)) {
            names.put(key, name);
        }
        values.put(key, value);
    }

    /**
     * The value, or null when the name is absent.
     */
    public String get(String name) {
        return values.get(name.toLowerCase());
    }

    public String getProperty(String name) {
        return get(name);
    }

    public String[] getNames() {
        return names.values().toArray(new String[0]);
    }
}
