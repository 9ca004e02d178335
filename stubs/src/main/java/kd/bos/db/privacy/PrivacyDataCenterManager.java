/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db.privacy;


public class PrivacyDataCenterManager {
    public PrivacyDataCenterManager() { }
    public static void clearCache() { /*STUB*/ }
    public static boolean isEnable() { /*STUB*/ throw new UnsupportedOperationException(); }
}
