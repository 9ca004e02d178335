/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.coross;


public class CosmicCorossTransferHelper {
    public CosmicCorossTransferHelper() { }
    public static String getSysLocation() { /*STUB*/ throw new UnsupportedOperationException(); }
    public static void rebuild(String p0) { /*STUB*/ }
}
