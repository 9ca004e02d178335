/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    public ListShowParameter() { /*STUB*/ }
    public ListFilterParameter getListFilterParameter() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setBillFormId(String p0) { /*STUB*/ }
    public void setListFilterParameter(ListFilterParameter p0) { /*STUB*/ }
}
