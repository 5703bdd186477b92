package IxnoRen;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values a connection keeps for all its operations, such as the resolved API root.
 */
public class SharedCache {

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
