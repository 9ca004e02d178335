/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.dao;


public class MetadataDao {
    public MetadataDao() { }
    public static String getIdByNumber(String p0, MetaCategory p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static Object readRuntimeMeta(String p0, MetaCategory p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
