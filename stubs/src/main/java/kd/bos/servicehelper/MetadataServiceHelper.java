/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public MetadataServiceHelper() { }
    public static MainEntityType getDataEntityType(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
