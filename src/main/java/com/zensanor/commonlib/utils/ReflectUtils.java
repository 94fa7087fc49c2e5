/*
 * Wraps one object and steps down a chain of fields: getChildField wraps the named field's value
 * in a new wrapper, setChildField writes into the wrapped object and returns the same wrapper, and
 * get() unwraps.
 */
package com.zensanor.commonlib.utils;

import java.lang.reflect.Field;

/**
 * Reads and writes fields of an object by name, also private ones and those of its superclasses.
 */
public class ReflectUtils {
    private final Object target;

    private ReflectUtils(Object target) {
        this.target = target;
    }

    public static ReflectUtils wrap(Object target) {
        return new ReflectUtils(target);
    }

    public Object get() {
        return target;
    }

    public ReflectUtils getChildField(String name) throws Exception {
        return new ReflectUtils(findField(name).get(target));
    }

    public ReflectUtils setChildField(String name, Object value) throws Exception {
        findField(name).set(target, value);
        return this;
    }

    private Field findField(String name) throws NoSuchFieldException {
        // Searches from the runtime class upward, so a field in a subclass hides a same-named one
        // above it; a null target throws here.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
