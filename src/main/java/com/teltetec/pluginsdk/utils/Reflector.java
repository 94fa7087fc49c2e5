package com.teltetec.pluginsdk.utils;

import java.lang.reflect.Method;

/**
 * Calls a method of an object by name: Reflector.with(target).method(name, types).call(args).
 * The method is looked up in the object's class and its superclasses, private ones included.
 */
public class Reflector {
    private final Object target;
    private Method method;

    private Reflector(Object target) {
        this.target = target;
    }

    public static Reflector with(Object target) {
        return new Reflector(target);
    }

    public Reflector method(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                method = type.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return this;
            } catch (NoSuchMethodException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T call(Object... args) throws Exception {
        if (method == null) {
            throw new IllegalStateException("no method chosen");
        }
        return (T) method.invoke(target, args);
    }
}
