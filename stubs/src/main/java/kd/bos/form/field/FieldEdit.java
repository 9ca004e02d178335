/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public FieldEdit() { }
    public String getDisplayName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IDataEntityProperty getProperty() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setMustInput(boolean p0) { /*STUB*/ }
}
