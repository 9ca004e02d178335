/*
 * Transfer-channel list. Clicking new is replaced by a modal privacy_transchannel form, which
 * receives the system location as its sender. The list refreshes when that form closes, and the
 * "pipeline" transfer data is rebuilt when import is clicked or a delete succeeds.
 */
package kd.bos.privacy.plugin;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.coross.CosmicCorossTransferHelper;

public class TransChannelChangeListPlugin extends AbstractListPlugin {
	
	private static final String PRIVACY_TRANSCHANNEL = "privacy_transchannel";
	private static final String ADD_NEW_TRANSCHANNEL = "add_new_transchannel";
	private static final String SENDER = "sender";
    private static final String BTN_ADDNEW = "bar_new";
    private static final String BTN_IMPORTDATA = "bar_importdata";
    
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
    	String key = evt.getItemKey();
    	switch (key) {
    	// Cancelling the event stops the standard new action, so only the custom modal form opens.
    	case BTN_ADDNEW:
    		showAddForm();
    		evt.setCancel(true);
    		break;
    	case BTN_IMPORTDATA:
    		// The rebuild runs before the click proceeds and does not cancel it, so the import
    		// itself still goes ahead.
    		CosmicCorossTransferHelper.rebuild("pipeline");
    		break;
    	default:
    		break;
    	}
    }
    
    private void showAddForm() {
    	FormShowParameter parameter = new FormShowParameter();
    	parameter.setFormId(PRIVACY_TRANSCHANNEL);
    	parameter.getOpenStyle().setShowType(ShowType.Modal);
    	// 以系统所在地作为发送方传给新增页面
    	String sysLocation = CosmicCorossTransferHelper.getSysLocation();
    	// TransChannelChangeFormPlugin reads this "sender" value to look up the matching country.
    	parameter.setCustomParam(SENDER, sysLocation);
    	CloseCallBack callBack = new CloseCallBack(this, ADD_NEW_TRANSCHANNEL);
    	parameter.setCloseCallBack(callBack);
    	this.getView().showForm(parameter);
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
    	if (eventArgs.getOperateKey().equals("delete")) {
    		if (eventArgs.getOperationResult().isSuccess()) {
    			// 重建 pipeline 信息
        		CosmicCorossTransferHelper.rebuild("pipeline"); 
    		}
    	}
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    	String actionId = e.getActionId();
    	// Refreshes on every close of the add form, whether or not a channel was saved.
    	if (ADD_NEW_TRANSCHANNEL.equals(actionId)) {
    		((ListView)getView()).refresh();
    	}
    }
    
}
