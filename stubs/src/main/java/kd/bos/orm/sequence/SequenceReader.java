/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.orm.sequence;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;

public class SequenceReader {
    public SequenceReader() { }
    public SequenceReader(DBRoute p0) { /*STUB*/ }
    public void autoSetPrimaryKey(Object[] p0, DynamicObjectType p1) { /*STUB*/ }
}
