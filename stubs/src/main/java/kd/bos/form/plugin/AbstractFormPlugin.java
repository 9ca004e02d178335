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

public class AbstractFormPlugin implements ClickListener {
    public AbstractFormPlugin() { /*STUB*/ }
    public void addClickListeners(String... p0) { /*STUB*/ }
    public void addItemClickListeners(String... p0) { /*STUB*/ }
    public void afterBindData(EventObject p0) { /*STUB*/ }
    public void afterCreateNewData(EventObject p0) { /*STUB*/ }
    public void afterDoOperation(AfterDoOperationEventArgs p0) { /*STUB*/ }
    public void beforeClick(BeforeClickEvent p0) { /*STUB*/ }
    public void beforeClosed(BeforeClosedEvent p0) { /*STUB*/ }
    public void beforeDoOperation(BeforeDoOperationEventArgs p0) { /*STUB*/ }
    public void click(EventObject p0) { /*STUB*/ }
    public void closedCallBack(ClosedCallBackEvent p0) { /*STUB*/ }
    public <T extends Control> T getControl(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public IDataModel getModel() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IPageCache getPageCache() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IFormView getView() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void initialize() { /*STUB*/ }
    public void itemClick(ItemClickEvent p0) { /*STUB*/ }
    public void loadData(LoadDataEventArgs p0) { /*STUB*/ }
    public void propertyChanged(PropertyChangedArgs p0) { /*STUB*/ }
    public void registerListener(EventObject p0) { /*STUB*/ }
    public void afterLoadData(EventObject p0) { /*STUB*/ }
    public void beforeBatchFillEntry(BeforeBatchFillEntryArgs p0) { /*STUB*/ }
    public void beforeItemClick(BeforeItemClickEvent p0) { /*STUB*/ }
    public void beforePropertyChanged(PropertyChangedArgs p0) { /*STUB*/ }
    public void confirmCallBack(MessageBoxClosedEvent p0) { /*STUB*/ }
    public void createNewData(BizDataEventArgs p0) { /*STUB*/ }
}
