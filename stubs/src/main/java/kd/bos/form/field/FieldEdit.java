/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.stub.FormView;

public class FieldEdit extends Control {
    private boolean mustInput;

    public IDataEntityProperty getProperty() { return ((FormView) getView()).getFormModel().property(getKey()); }
    public String getDisplayName() { return getProperty().getDisplayName().getLocaleValue(); }
    public boolean isMustInput() { return mustInput; }
    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        kd.bos.stub.Host.record("must input " + getKey() + ": " + mustInput);
    }
}
