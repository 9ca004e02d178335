/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;

import kd.bos.stub.Orm;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) { return Orm.type(number); }
}
