/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.log;

import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {
    public LogServiceHelper() { }
    public static void addLog(AppLogInfo p0) { /*STUB*/ }
}
