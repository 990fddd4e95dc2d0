// Stand-in for the host platform: array helpers.
package kd.bos.dataentity.utils;

import java.util.Arrays;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** A new array: the given one with the element appended. */
    public static <T> T[] add(T[] array, T element) {
        T[] r = Arrays.copyOf(array, array.length + 1);
        r[array.length] = element;
        return r;
    }
}
