/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.util;


public class StringUtils {
    public StringUtils() { }
    public static boolean isEmpty(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isNotEmpty(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
