/*
 * Static pass-throughs to a SharedCache's get and put by string key.
 */
package IxnoRen;

final class CacheUtil {

    public static Object get(SharedCache cache, String key) {
        return cache.get(key);
    }

    public static void put(SharedCache cache, String key, Object value) {
        cache.put(key, value);
    }
}
