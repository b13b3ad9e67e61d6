// Stand-in for the product framework's BeanUtil (com.adventnet, not available): the beans the host registers by name
// ("Persistence", "Scheduler"), handed out by lookup.
package com.adventnet.mfw.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BeanUtil {
    private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

    private BeanUtil() {
    }

    public static void register(String name, Object bean) {
        BEANS.put(name, bean);
    }

    public static Object lookup(String name) {
        return BEANS.get(name);
    }
}
