/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    public Control() { }
    public void addClickListener(ClickListener p0) { /*STUB*/ }
    public String getKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IDataModel getModel() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IFormView getView() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setVisible(String p0, boolean p1) { /*STUB*/ }
}
