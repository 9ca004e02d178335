/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeBatchFillEntryArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

/** Base of form plug-ins: the engine hands it its view and calls these hooks in the host's order. */
public class AbstractFormPlugin implements ClickListener {
    private IFormView view;

    public void setView(IFormView view) { this.view = view; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public IPageCache getPageCache() { return view.getPageCache(); }
    public <T extends Control> T getControl(String key) { return view.getControl(key); }

    public void addClickListeners(String... keys) {
        for (String k : keys) {
            Control c = getControl(k);
            if (c != null) c.addClickListener(this);
        }
    }

    public void addItemClickListeners(String... keys) {
        for (String k : keys) {
            Control c = getControl(k);
            if (c != null) c.getListeners().add(this);
        }
    }

    public void initialize() { }
    public void registerListener(EventObject e) { }
    public void createNewData(BizDataEventArgs e) { }
    public void afterCreateNewData(EventObject e) { }
    public void loadData(LoadDataEventArgs e) { }
    public void afterLoadData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void beforeClick(BeforeClickEvent e) { }
    public void click(EventObject e) { }
    public void beforeItemClick(BeforeItemClickEvent e) { }
    public void itemClick(ItemClickEvent e) { }
    public void beforePropertyChanged(PropertyChangedArgs e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }
    public void afterDoOperation(AfterDoOperationEventArgs e) { }
    public void confirmCallBack(MessageBoxClosedEvent e) { }
    public void closedCallBack(ClosedCallBackEvent e) { }
    public void beforeClosed(BeforeClosedEvent e) { }
    public void beforeBatchFillEntry(BeforeBatchFillEntryArgs e) { }
}
