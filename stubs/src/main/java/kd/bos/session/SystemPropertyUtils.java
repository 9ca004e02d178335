/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.session;

import kd.bos.stub.Host;

public class SystemPropertyUtils {
    public static String getProptyByTenant(String key, String tenantId) {
        return Host.setting("tenant." + key, null);
    }
}
