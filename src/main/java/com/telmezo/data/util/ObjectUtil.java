package com.telmezo.data.util;

/**
 * Object utility methods.
 */
public abstract class ObjectUtil {

    /**
     * Returns true if both objects are null or equal.
     */
    public static boolean safeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

}
