/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.resource;


public class ResManager {
    public ResManager() { }
    public static String loadKDString(String p0, String p1, String p2, Object... p3) { /*STUB*/ throw new UnsupportedOperationException(); }
}
