/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;


public class EntityMetadataCache {
    public EntityMetadataCache() { }
    public static MainEntityType getDataEntityType(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
