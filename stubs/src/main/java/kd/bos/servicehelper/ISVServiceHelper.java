/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;

import kd.bos.stub.Host;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(Host.setting("isv.id", "isv"));
    }

    public static boolean isKingdeeISV() {
        return Host.flag("isv.vendor", true);
    }
}
