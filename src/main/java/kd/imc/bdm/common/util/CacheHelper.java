/*
 * Thin wrappers over the distributed sessionless cache: read a string by key, or store one with an
 * expiry in seconds.
 */
package kd.imc.bdm.common.util;

import kd.bos.cache.DistributeSessionlessCache;

public class CacheHelper {

    public static String get(String key) {
        return DistributeSessionlessCache.get(key);
    }

    public static void put(String key, String value, int seconds) {
        DistributeSessionlessCache.put(key, value, seconds);
    }
}
