/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata.dynamicobject;


public class DynamicSimpleProperty extends DynamicProperty {
    public DynamicSimpleProperty() { }
    public boolean isEncrypt() { /*STUB*/ throw new UnsupportedOperationException(); }
}
