/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {
    public KDDateUtils() { }
    public static TimeZone getSysTimeZone() { /*STUB*/ throw new UnsupportedOperationException(); }
    public static TimeZone getUserTimeZone() { /*STUB*/ throw new UnsupportedOperationException(); }
}
