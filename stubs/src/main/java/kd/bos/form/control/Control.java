/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    private String key;
    private IFormView view;
    protected final List<Object> listeners = new ArrayList<>();

    /** Binds the control to its view; the engine calls it when it creates the control. */
    public void init(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() { return key; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public List<Object> getListeners() { return listeners; }
    public void addClickListener(ClickListener l) { listeners.add(l); }

    /** Hides or shows this control (the first argument names an item of it, unused here). */
    public void setVisible(String item, boolean visible) { view.setVisible(visible, key); }
}
