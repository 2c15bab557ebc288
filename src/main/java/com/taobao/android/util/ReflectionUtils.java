/*
 * Reflection helper that finds a named field anywhere in an object's class hierarchy and makes it
 * accessible.
 */
package com.taobao.android.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    public static boolean enabled = true;

    /**
     * Returns the object's field with the given name, searching superclasses too.
     *
     * @param object     object to look field in.
     * @param name name of the field.
     * @return Field object.
     * @throws NoSuchFieldException if no class in the hierarchy declares the field.
     */
    public static Field findField(Object object, String name) throws NoSuchFieldException {
        // The search starts at the runtime class and climbs the superclasses, so a field declared
        // in a subclass hides one of the same name higher up; a null object throws
        // NullPointerException here.
        Class<?> currentClass = object.getClass();
        while (currentClass != null) {
            try {
                Field field = currentClass.getDeclaredField(name);
                if (!field.isAccessible()) {
                    // Making the field accessible lets callers read or write private fields
                    // through the returned Field.
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                currentClass = currentClass.getSuperclass();
            }
        }

        throw new NoSuchFieldException("Field " + name + " not found in " + object.getClass());
    }

}
