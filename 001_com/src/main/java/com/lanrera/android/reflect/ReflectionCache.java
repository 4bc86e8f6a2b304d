/*
 * Memoizes Class, Method and Field lookups in one lazily created instance whose static maps are
 * touched only from its synchronized methods. Classes loaded through forName get a per-class
 * ClassCache that stores their members afterwards; members of other classes go into shared maps
 * keyed by class name and member key. Method lookup tries public methods, inherited ones included,
 * before declared methods of any visibility up the superclass chain.
 */
package com.lanrera.android.reflect;

import com.lanrera.android.log.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

class ReflectionCache {

    private static HashMap<String, ClassCache> classCaches;
    private static HashMap<String, Method> methodCache;
    private static HashMap<String, Field> fieldCache;

    /**
     * The holder class is initialized on the first getInstance call, so the instance, and the
     * static maps its constructor creates, are built once.
     */
    private static class InstanceHolder {
        private static final ReflectionCache instance = new ReflectionCache();
    }

    private ReflectionCache() {
        classCaches = new HashMap<>();
        methodCache = new HashMap<>();
        fieldCache = new HashMap<>();
    }

    public static ReflectionCache getInstance() {
        return ReflectionCache.InstanceHolder.instance;
    }

    private void putClassCache(String className, ClassCache classCache) {
        classCaches.put(className, classCache);
    }

    private ClassCache getClassCache(String className) {
        return classCaches.get(className);
    }

    Class<?> forName(String className) throws ClassNotFoundException {
        return loadClass(className, true);
    }

    /**
     * With cache true a name is resolved once and then served from classCaches; forName always
     * passes true.
     */
    private synchronized Class<?> loadClass(String className, Boolean cache) throws ClassNotFoundException {

        if (cache) {
            ClassCache classCache = getClassCache(className);
            if (classCache != null)
                return classCache.clazz;
            Class<?> clazz = Class.forName(className);
            putClassCache(className, new ClassCache(clazz, className));
            return clazz;
        } else {
            return Class.forName(className);
        }
    }

    synchronized Method getMethod(Class<?> clazz, String methodName, Class... params) throws NoSuchMethodException {
        ClassCache classCache = getClassCache(clazz.getName());
        Boolean cache = classCache != null;

        // The key is the method name followed by each parameter type's toString, so getInt(String,
        // int) gives "getIntclass java.lang.Stringint" and overloads get distinct keys.
        int len = params.length;
        StringBuilder builder = new StringBuilder(methodName);

        for (int i = 0; i < len; i++) {
            builder.append(params[i].toString());
        }

        String name = builder.toString();

        if (cache) {
            Method method = classCache.getMethod(name);
            if (method != null) {
                return method;
            }
            // A failed search throws before the put, so misses are never cached and are searched
            // again on the next call.
            method = findMethod(clazz, methodName, params);
            classCache.putMethod(name, method);
            return method;
        } else {
            // the shared cache holds methods of many classes, so the key includes the class name
            String key = clazz.getName() + "#" + name;
            Method method = methodCache.get(key);
            if (method != null) {
                return method;
            }
            method = findMethod(clazz, methodName, params);
            methodCache.put(key, method);
            return method;
        }
    }

    /**
     * Only fields declared on clazz itself are found; superclass fields are reached by Reflect
     * walking the hierarchy, with each class caching its own entry.
     */
    synchronized Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        ClassCache classCache = getClassCache(clazz.getName());
        Boolean cache = classCache != null;
        if (cache) {
            Field field = classCache.getField(fieldName);
            if (field != null) {
                return field;
            }
            field = clazz.getDeclaredField(fieldName);
            classCache.putField(fieldName, field);
            return field;
        } else {
            // the shared cache holds fields of many classes, so the key includes the class name
            String key = clazz.getName() + "#" + fieldName;
            Field field = fieldCache.get(key);
            if (field != null) {
                return field;
            }
            field = clazz.getDeclaredField(fieldName);
            fieldCache.put(key, field);
            return field;
        }
    }

    private Method findMethod(Class<?> clazz, String methodName, Class... params) throws NoSuchMethodException {

        Method method = null;
        NoSuchMethodException e = null;
        try {
            method = clazz.getMethod(methodName, params);
        } catch (NoSuchMethodException ex) {
            e = ex;
            Logger2.debug("ReflectionCache", e.getMessage());
        }

        if (method == null) {
            //try to find it in the hierarchy.
            method = findDeclaredMethod(clazz, methodName, params);
        }

        // If the declared-method walk also fails, the exception from the public lookup is
        // rethrown; when that lookup succeeded, e stays null and the found method is returned.
        if (method == null && e != null) {
            throw e;
        }
        return method;
    }

    /**
     * Walks from clazz toward Object, catching each NoSuchMethodException; the walk stops before
     * searching Object itself and returns null once it reaches Object without a match.
     */
    private Method findDeclaredMethod(Class<?> clazz, String methodName, Class... params) {
        Method method = null;
        while (method == null && clazz != Object.class) {
            try {
                method = clazz.getDeclaredMethod(methodName, params);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return method;
    }
}
