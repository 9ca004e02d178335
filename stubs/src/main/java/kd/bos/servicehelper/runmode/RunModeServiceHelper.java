/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.runmode;


public class RunModeServiceHelper {
    public RunModeServiceHelper() { }
    public static String getEntityNumFromBlacklist() { /*STUB*/ throw new UnsupportedOperationException(); }
}
