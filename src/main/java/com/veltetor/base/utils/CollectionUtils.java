/*
 * Null-safe emptiness checks: a null collection or array counts as empty, like one with no
 * elements.
 */
package com.veltetor.base.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
