/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isBlank(Object s) {
        return s == null || s.toString().isBlank();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotBlank(Object s) {
        return !isBlank(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String join(Object[] items, char sep) {
        return join(items, String.valueOf(sep));
    }

    public static String join(Object[] items, String sep) {
        if (items == null) return null;
        return Arrays.stream(items).map(o -> o == null ? "" : o.toString()).collect(Collectors.joining(sep == null ? "" : sep));
    }

    public static String repeat(String s, int n) {
        return s == null ? null : s.repeat(Math.max(n, 0));
    }
}
