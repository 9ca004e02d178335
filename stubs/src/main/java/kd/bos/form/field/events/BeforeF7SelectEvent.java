/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
    public BeforeF7SelectEvent() { }
    public FormShowParameter getFormShowParameter() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IDataEntityProperty getProperty() { /*STUB*/ throw new UnsupportedOperationException(); }
    public int getRow() { /*STUB*/ throw new UnsupportedOperationException(); }
}
