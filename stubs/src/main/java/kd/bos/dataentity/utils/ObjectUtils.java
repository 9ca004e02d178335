/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.utils;


public class ObjectUtils {
    public ObjectUtils() { }
    public static boolean isEmpty(Object p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
