/** Stand-in of the kd.bos platform's shared cache: in process, each entry expires after its seconds. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

    public static void clear() {
        ENTRIES.clear();
    }

    public static void put(String key, String value, int seconds) {
        ENTRIES.put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000L});
    }

    public static String get(String key) {
        Object[] entry = ENTRIES.get(key);
        return entry == null || (long) entry[1] < System.currentTimeMillis() ? null : (String) entry[0];
    }
}
