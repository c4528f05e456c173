/*
 * Null-tolerant helpers over object arrays. indexOf scans with Objects.equal, and contains is
 * built on it. removeAll filters elements into a worst-case-sized array and trims it with resize.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.internal.Objects;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ArrayUtils {
    public static <T> int indexOf(T[] array, T value) {
        // A null array is treated as empty, so the loop never runs and -1 is returned.
        int length = array != null ? array.length : 0;
        for (int i = 0; i < length; i++) {
            // Objects.equal accepts a null value, so a null value matches the first null element.
            if (Objects.equal(array[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the same instance when length is the array's length. Otherwise returns a copy cut
     * or null-padded to length, e.g. a length-5 array resized to 2 gives its first two elements.
     */
    public static <T> T[] resize(T[] array, int length) {
        if (array == null) {
            return null;
        }
        return length != array.length ? (T[]) Arrays.copyOf(array, length) : array;
    }

    public static <T> boolean contains(T[] array, T value) {
        return indexOf(array, value) >= 0;
    }

    public static <T> T[] removeAll(T[] array, T... toRemove) {
        if (array == null) {
            return null;
        }
        // With nothing to remove, the result is a same-length copy, not the input array itself.
        if (toRemove == null || toRemove.length == 0) {
            return (T[]) Arrays.copyOf(array, array.length);
        }
        // The result takes the runtime component type of toRemove and is sized for the case where
        // nothing matches. For example, removing b from [a, b, c] fills two slots, and resize cuts
        // off the third.
        T[] result = (T[]) ((Object[]) Array.newInstance(toRemove.getClass().getComponentType(), array.length));
        int i = 0;
        // A single value is compared directly, which skips a contains scan for each element.
        if (toRemove.length == 1) {
            int count = 0;
            for (T element : array) {
                if (!Objects.equal(toRemove[0], element)) {
                    result[count] = element;
                    count++;
                }
            }
            // i now carries the kept count, so resize trims result to exactly that many elements.
            i = count;
        } else {
            int length = array.length;
            int count = 0;
            while (i < length) {
                T element = array[i];
                if (!contains(toRemove, element)) {
                    result[count] = element;
                    count++;
                }
                i++;
            }
            i = count;
        }
        // If nothing was removed, resize returns result unchanged, which is still a new array.
        return (T[]) resize(result, i);
    }
}
