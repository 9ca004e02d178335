/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.log;

import kd.bos.log.api.AppLogInfo;
import kd.bos.stub.Host;

public class LogServiceHelper {
    /**
     * This only records the entry as text, whereas the platform helper stores it.
     */
    public static void addLog(AppLogInfo log) {
        Host.record("log: app=" + log.getBizAppID() + " form=" + log.getBizObjID() + " op=" + log.getOpName()
                + " desc=" + log.getOpDescription() + " user=" + log.getUserID() + " org=" + log.getOrgID()
                + " client=" + log.getClientType() + " ip=" + log.getClientIP() + " content=" + log.getModifyContentTag());
    }
}
