/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db.privacy;

import kd.bos.stub.Host;

public class PrivacyDataCenterManager {
    public static void clearCache() {
        Host.record("PrivacyDataCenterManager.clearCache()");
    }

    public static boolean isEnable() {
        return Host.flag("privacy.enable", true);
    }
}
