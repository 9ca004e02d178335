/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.service;


public class ServiceFactory {
    public ServiceFactory() { }
    public static <T> T getService(Class<T> p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
