/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.runmode;

import kd.bos.stub.Host;

public class RunModeServiceHelper {
    public RunModeServiceHelper() { }

    /** The entity numbers the run mode hides (setting "runmode.blacklist", comma separated) as a quoted SQL list, or "". */
    public static String getEntityNumFromBlacklist() {
        StringBuilder sb = new StringBuilder();
        for (String n : Host.setting("runmode.blacklist", "").split(",")) {
            if (!n.isBlank()) sb.append(sb.length() > 0 ? "," : "").append('\'').append(n.trim().replace("'", "''")).append('\'');
        }
        return sb.toString();
    }
}
