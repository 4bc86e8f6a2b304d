/*
 * Reads Android system properties by reflectively calling the static get and getInt methods of
 * android.os.SystemProperties, passing the class as the ignored receiver. Any failure other than
 * IllegalArgumentException, which is rethrown, yields an empty string from getProperty or the
 * supplied default from getPropertyInt.
 */
package com.lanrera.android.reflect;

import java.lang.reflect.Method;

public class SystemProperties {

    public static String getProperty(String name) throws IllegalArgumentException {
        Class<?> spClazz;
        String value = "";
        try {
            spClazz = ReflectionCache.getInstance().forName("android.os.SystemProperties");
            // Because forName just loaded the class, this lookup is stored under "getclass
            // java.lang.String" in that class's own cache.
            Method method = ReflectionCache.getInstance().getMethod(spClazz, "get", new Class[]{String.class});
            value = (String) method.invoke(spClazz, name);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        }

        return value;
    }

    public static Integer getPropertyInt(String name, int def) throws IllegalArgumentException {
        Class<?> spClazz;
        Integer value;
        try {
            spClazz = ReflectionCache.getInstance().forName("android.os.SystemProperties");
            Method method = ReflectionCache.getInstance().getMethod(spClazz, "getInt", new Class[]{String.class, int.class});
            value = (Integer) method.invoke(spClazz, name, def);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            value = def;
        }

        return value;
    }

}
