/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.utils;


public class StringUtils {
    public StringUtils() { }
    public static boolean equals(String p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean equalsIgnoreCase(String p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isBlank(Object p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isEmpty(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isNotBlank(Object p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isNotEmpty(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static String join(Object[] p0, char p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static String join(Object[] p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static String repeat(String p0, int p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
