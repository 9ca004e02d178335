/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    public DynamicObjectType() { }
    public Object createInstance() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IDataEntityProperty getProperty(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
