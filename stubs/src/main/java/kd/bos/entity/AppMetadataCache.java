/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;


public class AppMetadataCache {
    public AppMetadataCache() { }
    public static AppInfo getAppInfo(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
