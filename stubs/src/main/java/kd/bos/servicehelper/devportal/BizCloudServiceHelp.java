/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;

public class BizCloudServiceHelp {
    public BizCloudServiceHelp() { }
    public static DynamicObject getBizCloudByAppID(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject getBizCloudByID(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
