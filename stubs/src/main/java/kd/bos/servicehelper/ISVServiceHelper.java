/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;


public class ISVServiceHelper {
    public ISVServiceHelper() { }
    public static ISVInfo getISVInfo() { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isKingdeeISV() { /*STUB*/ throw new UnsupportedOperationException(); }
}
