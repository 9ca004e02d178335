/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.coross;

import kd.bos.stub.Host;

public class CosmicCorossTransferHelper {
    public static String getSysLocation() {
        return Host.setting("sys.location", "CN");
    }

    public static void rebuild(String scope) {
        Host.record("rebuild(" + scope + ")");
    }
}
