/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Orm;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String number) { return Orm.type(number); }
}
