/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BizAppServiceHelp {
    public BizAppServiceHelp() { }
    public static DynamicObjectCollection getAllBizApps() { /*STUB*/ throw new UnsupportedOperationException(); }
    public static String getAppIdByAppNumber(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject getBizAppByID(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static Object getSubsysTree(String[] p0, String[] p1, String p2, String p3, boolean p4, boolean p5, boolean p6) { /*STUB*/ throw new UnsupportedOperationException(); }
}
