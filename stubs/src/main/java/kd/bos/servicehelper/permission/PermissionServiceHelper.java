/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.permission;

import kd.bos.permission.model.AdminType;

public class PermissionServiceHelper {
    public PermissionServiceHelper() { }
    /** perm_encryptionscheme.enable of the row; false for an unknown id. */
    public static boolean checkSchemeEnable(Long p0) {
        return kd.bos.stub.Orm.rows("select fid from t_perm_encryptionscheme where fid = ? and enable = '1'", p0).size() > 0;
    }
    /** Administrators are the user ids listed in the setting "admin.users" (comma separated). */
    public static boolean isAdminUser(long p0, AdminType p1) {
        return java.util.Arrays.asList(kd.bos.stub.Host.setting("admin.users", "").split("\\s*,\\s*")).contains(String.valueOf(p0));
    }
}
