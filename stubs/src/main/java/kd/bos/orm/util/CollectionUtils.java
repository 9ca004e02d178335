/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {
    public CollectionUtils() { }
    public static boolean isEmpty(Collection<?> p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isEmpty(Map<?,?> p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
