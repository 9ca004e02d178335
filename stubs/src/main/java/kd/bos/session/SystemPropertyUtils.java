/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.session;


public class SystemPropertyUtils {
    public SystemPropertyUtils() { }
    public static String getProptyByTenant(String p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
