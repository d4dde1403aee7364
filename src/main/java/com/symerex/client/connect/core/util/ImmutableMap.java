/*
 * Factory methods that copy one to three key-value pairs into a right-sized HashMap and return a
 * read-only view of it, so put or remove on the result throws UnsupportedOperationException. They
 * do not create instances of this class.
 */
package com.symerex.client.connect.core.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ImmutableMap<K, V> extends HashMap<K,V>
{
    private static final long serialVersionUID = -8783788844029922890L;
    
    public static Map<String, String> ofOne(String key1, Object value1)
    {
        HashMap<String, Object> myMap = new HashMap<>(1);
        myMap.put(key1, value1);
        return (Map) Collections.unmodifiableMap(myMap);
    }
    public static Map<String, String> ofTwo(String key1, String value1, String key2, String value2)
    {
        HashMap<String, Object> myMap = new HashMap<>(2);
        myMap.put(key1, value1);
        // If key2 equals key1, the second value replaces the first and the map holds one entry.
        myMap.put(key2, value2);
        return (Map) Collections.unmodifiableMap(myMap);
    }
    public static Map<String, String> ofThree(String key1, String value1, String key2, String value2, String key3, String value3)
    {
        HashMap<String, Object> myMap = new HashMap<>(3);
        myMap.put(key1, value1);
        myMap.put(key2, value2);
        myMap.put(key3, value3);
        return (Map) Collections.unmodifiableMap(myMap);
    }
}
