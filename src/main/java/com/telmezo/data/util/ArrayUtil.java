package com.telmezo.data.util;

import java.lang.reflect.Array;

/**
 * Array utility methods.
 */
public class ArrayUtil {

    /**
     * Merge multiple arrays into one.
     * The order of the elements of each array will be preserved.
     * If an array is null it will be ignored.
     * The list of arrays can't be null.
     */
    @SafeVarargs
    public static <T> T[] merge(T[]... arrays) {
        // The result's component type comes from the first non-null array; nulls anywhere are
        // skipped. For example, merge(null, {a}, null, {b,c}) gives {a,b,c}.
        int totLength = 0 ;
        T[] first = null;

        // Calculate the total result length
        for (T[] array : arrays) {
            if (array != null) {
                totLength += array.length;
                if (first == null) first = array;
            }
        }

        // Construct the result array
        @SuppressWarnings("unchecked")
        T[] result = (T[])Array.newInstance(first.getClass().getComponentType(), totLength);
        int currPos = 0 ;

        // Copy the content of each arrays
        for (T[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, result, currPos, array.length);
                currPos += array.length ;
            }
        }

        return result;
    }

    /**
     * Returns true if the array contains an element equals to the given one.
     * Returns false if the array is null or empty.
     * If an element is null, it will be ignored.
     * If target element to search is null, this call will return false.
     */
    public static boolean contains(Object[] array, Object target) {
        if (array == null || target == null) {
            return false;
        }

        for (Object el : array) {
            // Null elements are skipped, so equals is only ever called on non-null elements with
            // the target as argument.
            if (el != null && el.equals(target)) {
                return true;
            }
        }

        return false;
    }

}
