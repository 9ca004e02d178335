/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    public DynamicProperty() { }
    public String getName() { /*STUB*/ throw new UnsupportedOperationException(); }
}
