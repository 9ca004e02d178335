/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.xdb.mservice;


public class ShardingMetadataService {
    public ShardingMetadataService() { }
    public static ShardingMetadataService getInstance() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void syncPrivacyXDBConfig(String p0, String p1) { /*STUB*/ }
}
