/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.logging;


public class LogFactory {
    public LogFactory() { }
    public static Log getLog(Class<?> p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
