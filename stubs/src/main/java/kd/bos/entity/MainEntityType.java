/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;

import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType() { }
    public Map<String,IDataEntityType> getAllEntities() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Map<String,IDataEntityProperty> getAllFields() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getDBRouteKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public LocaleString getDisplayName() { /*STUB*/ throw new UnsupportedOperationException(); }
}
