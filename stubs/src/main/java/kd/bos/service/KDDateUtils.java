/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.service;

import java.util.TimeZone;
import kd.bos.stub.Host;

public class KDDateUtils {
    public static TimeZone getSysTimeZone() {
        return TimeZone.getTimeZone(Host.setting("timezone", TimeZone.getDefault().getID()));
    }

    public static TimeZone getUserTimeZone() {
        return getSysTimeZone();
    }
}
