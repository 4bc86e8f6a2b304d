/*
 * Holds one loaded class plus name-keyed maps of its Method and Field objects, which
 * ReflectionCache fills on the first lookup of a key and reads on later ones; an unknown key gives
 * null and a repeated put overwrites.
 */
package com.lanrera.android.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ClassCache {

    final Class<?> clazz;
    final HashMap<String, Method> methods;
    final HashMap<String, Field> fields;

    public ClassCache(Class<?> clazz, String className) {
        methods = new HashMap<>();
        fields = new HashMap<>();
        this.clazz = clazz;
    }

    public void putMethod(String name, Method method) {
        methods.put(name, method);
    }

    public Method getMethod(String name) {
        return methods.get(name);
    }

    public void putField(String name, Field field) {
        fields.put(name, field);
    }

    public Field getField(String name) {
        return fields.get(name);
    }
}
