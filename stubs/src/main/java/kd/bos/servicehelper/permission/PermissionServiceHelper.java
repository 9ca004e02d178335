/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.permission;

import kd.bos.permission.model.AdminType;

public class PermissionServiceHelper {
    public PermissionServiceHelper() { }
    public static boolean checkSchemeEnable(Long p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isAdminUser(long p0, AdminType p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
