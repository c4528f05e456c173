package com.google.android.gms.common.util;

import com.google.android.gms.common.internal.w;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ArrayUtils {
    /**
     * A null array is treated as empty and yields -1. The first matching index wins.
     */
    public static <T> int indexOf(T[] array, T value) {
        int length = array != null ? array.length : 0;
        for (int i = 0; i < length; i++) {
            if (w.a(array[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the same instance when i equals its length. Otherwise returns a copy cut or
     * null-padded to i, e.g. a length-5 array with i 2 gives its first two elements.
     */
    public static <T> T[] a(T[] array, int i) {
        if (array == null) {
            return null;
        }
        return i != array.length ? (T[]) Arrays.copyOf(array, i) : array;
    }

    public static <T> boolean contains(T[] array, T value) {
        return indexOf(array, value) >= 0;
    }

    public static <T> T[] removeAll(T[] array, T... toRemove) {
        if (array == null) {
            return null;
        }
        if (toRemove == null || toRemove.length == 0) {
            // Always returns a new array, even when nothing is removed.
            return (T[]) Arrays.copyOf(array, array.length);
        }
        // Typed by toRemove's component type, so every kept element must fit that type.
        T[] result = (T[]) ((Object[]) Array.newInstance(toRemove.getClass().getComponentType(), array.length));
        int i = 0;
        if (toRemove.length == 1) {
            int count = 0;
            for (T element : array) {
                if (!w.a(toRemove[0], element)) {
                    result[count] = element;
                    count++;
                }
            }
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
        return (T[]) a(result, i);
    }
}
