/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import java.util.List;
import kd.bos.entity.ValueTextItem;
import kd.bos.form.control.Control;
import kd.bos.list.events.F7SelectedListRemoveListener;

public class F7SelectedList extends Control {
    public F7SelectedList() { }
    public void addF7SelectedListRemoveAllListener(F7SelectedListRemoveListener p0) { /*STUB*/ }
    public void addF7SelectedListRemoveListener(F7SelectedListRemoveListener p0) { /*STUB*/ }
    public void addItems(List<ValueTextItem> p0) { /*STUB*/ }
}
