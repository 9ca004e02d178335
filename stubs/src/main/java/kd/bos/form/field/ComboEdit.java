/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    public ComboEdit() { }
    public void selectedStore(ComboItem p0) { /*STUB*/ }
    public void setComboItems(List<ComboItem> p0) { /*STUB*/ }
}
