/*
 * Invokes methods and reads or writes fields by name through reflection, with classes, methods and
 * field reads resolved and memoized by ReflectionCache. Instance calls start from the object's
 * runtime class, while static calls load the class by name and pass the Class object as the
 * receiver, which reflection ignores for static members. The hierarchy variants retry field access
 * on each superclass until one succeeds.
 */
package com.lanrera.android.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {

    /**
     * Parameter types are taken from each argument's runtime class, so an Integer argument looks
     * for an Integer parameter rather than int; null or empty args select the no-argument
     * overload.
     */
    private static Object invokeWithArgs(Class<?> clazz, Object object, String methodName, Object[] args)throws Exception{
        Method method;
        if (args != null && args.length != 0) {
            method = ReflectionCache.getInstance().getMethod(clazz, methodName, typesOf(args));
            method.setAccessible(true);
            return method.invoke(object, args);
        } else {
            method = ReflectionCache.getInstance().getMethod(clazz, methodName);
            method.setAccessible(true);
            return method.invoke(object);
        }
    }

    public static Object invokeStatic(String clazz, String methodName, Object[] args) throws Exception {
        Class<?> c = ReflectionCache.getInstance().forName(clazz);
        return invokeWithArgs(c, c, methodName, args);
    }

    /**
     * Lookup starts at the object's runtime class, so a subclass instance is searched from the
     * subclass upward.
     */
    public static Object invoke(Object object, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
        Class<?> clazz = object.getClass();
        return invokeMethod(clazz, object, methodName, paramTypes, args);
    }

    /**
     * When args is null or empty, paramTypes is ignored and the no-argument overload is looked up;
     * otherwise paramTypes must match the declared parameter list.
     */
    public static Object invokeMethod(Class<?> clazz, Object object, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
        Method method;
        if (args != null && args.length != 0) {
            method = ReflectionCache.getInstance().getMethod(clazz, methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(object, args);
        } else {
            method = ReflectionCache.getInstance().getMethod(clazz, methodName);
            method.setAccessible(true);
            return method.invoke(object);
        }
    }

    public static Object invokeStaticMethod(String clazz, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
        Class<?> c = ReflectionCache.getInstance().forName(clazz);
        return invokeMethod(c, c, methodName, paramTypes, args);
    }

    private static Class<?>[] typesOf(Object[] objects) {
        Class<?>[] clazz = new Class[objects.length];
        for (int i = 0; i < clazz.length; i++)
            clazz[i] = objects[i].getClass();
        return clazz;
    }

    /**
     * Only fields declared directly on clazz are considered, looked up without the cache; any
     * failure, such as a missing field or a value of the wrong type, returns false instead of
     * throwing.
     */
    public static boolean setField(Object object, Class<?> clazz, String name, Object value) {
        if (object == null || clazz == null || name == null)
            throw new IllegalArgumentException("parameter can not be null!");
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tries clazz, then each superclass, stopping at the first successful set; getSuperclass
     * returns null after Object, which ends the loop with false.
     */
    private static boolean setFieldInHierarchy(Object object, Class<?> clazz, String name, Object value) {
        while (clazz != null) {
            if (setField(object, clazz, name, value))
                return true;
            try {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                clazz = null;
            }
        }
        return false;
    }

    /**
     * The Class object doubles as the receiver, which Field.set ignores for static fields; an
     * instance field of the same name fails with the Class as receiver, and the search moves on to
     * the superclass.
     */
    public static boolean setStaticField(String className, String name, Object value) {
        if (className == null || name == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        Class<?> c;
        try {
            c = ReflectionCache.getInstance().forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("className not found");
        }
        return setFieldInHierarchy(c, c, name, value);
    }

    /**
     * Any failure, including denied access or an unsuitable receiver, is reported as
     * NoSuchFieldException carrying the field name, which is what lets getFieldInHierarchy move on
     * to the superclass.
     */
    public static Object getField(Object object, Class<?> clazz, String name) throws NoSuchFieldException {
        if (object == null || clazz == null || name == null)
            throw new IllegalArgumentException("parameter can not be null!");
        try {
            Field field = ReflectionCache.getInstance().getField(clazz, name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new NoSuchFieldException(name);
        }
    }

    private static Object getFieldInHierarchy(Object object, Class<?> clazz, String name) throws NoSuchFieldException {
        while (clazz != null) {
            try {
                return getField(object, clazz, name);
            } catch (NoSuchFieldException e) {
                try {
                    clazz = clazz.getSuperclass();
                } catch (Exception e1) {
                    clazz = null;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Example: with class B extends A and X declared only in A, the lookup on B throws inside
     * ReflectionCache.getField, the walk moves to A, and A's value is returned.
     */
    public static Object getStaticField(String className, String name) throws NoSuchFieldException {
        if (className == null || name == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        Class<?> c;
        try {
            c = ReflectionCache.getInstance().forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("className not found");
        }
        return getFieldInHierarchy(c, c, name);
    }
}
