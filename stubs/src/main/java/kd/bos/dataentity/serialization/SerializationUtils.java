/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.serialization;

import java.util.List;

public class SerializationUtils {
    public SerializationUtils() { }
    public static <T> T fromJsonString(String p0, Class<T> p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static <T> List<T> fromJsonStringToList(String p0, Class<T> p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static String toJsonString(Object p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
