/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueTextItem;
import kd.bos.form.control.Control;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.stub.Host;

/** The list of chosen items shown beside a selector; "remove all" listeners get a null param. */
public class F7SelectedList extends Control {
    private final List<F7SelectedListRemoveListener> removeAll = new ArrayList<>();

    public void addF7SelectedListRemoveListener(F7SelectedListRemoveListener l) { listeners.add(l); }
    public void addF7SelectedListRemoveAllListener(F7SelectedListRemoveListener l) { removeAll.add(l); }
    public List<F7SelectedListRemoveListener> getRemoveAllListeners() { return removeAll; }

    public void addItems(List<ValueTextItem> items) {
        List<String> shown = new ArrayList<>();
        for (ValueTextItem i : items) shown.add(i.getValue() + "=" + i.getText());
        Host.record("selected " + getKey() + ": " + shown);
    }
}
