/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs {
    public PropertyChangedArgs() { }
    public ChangeData[] getChangeSet() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IDataEntityProperty getProperty() { /*STUB*/ throw new UnsupportedOperationException(); }
}
