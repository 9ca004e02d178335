/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    public DynamicObject() { }
    public Object get(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public boolean getBoolean(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public DynamicObjectType getDataEntityType() { /*STUB*/ throw new UnsupportedOperationException(); }
    public DynamicObject getDynamicObject(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public DynamicObjectCollection getDynamicObjectCollection(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public DynamicObjectType getDynamicObjectType() { /*STUB*/ throw new UnsupportedOperationException(); }
    public ILocaleString getLocaleString(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public long getLong(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public Object getPkValue() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getString(int p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getString(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public void set(int p0, Object p1) { /*STUB*/ }
    public void set(String p0, Object p1) { /*STUB*/ }
}
