/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.stub.Host;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public List<ComboItem> getComboItems() { return comboItems; }

    public void setComboItems(List<ComboItem> items) {
        comboItems = items;
        List<String> shown = new ArrayList<>();
        for (ComboItem i : items) shown.add(i.getValue() + "=" + i.getCaption() + (i.isItemVisible() ? "" : " (hidden)"));
        Host.record("combo " + getKey() + ": " + shown);
    }

    public void selectedStore(ComboItem item) { }
}
