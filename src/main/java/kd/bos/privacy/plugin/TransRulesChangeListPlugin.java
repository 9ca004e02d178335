package kd.bos.privacy.plugin;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.coross.CosmicCorossTransferHelper;

/**
 * Transfer-rules list that rebuilds the "global" transfer data when the import item is clicked and
 * after each successful delete.
 */
public class TransRulesChangeListPlugin extends AbstractListPlugin {

    private static final String BTN_IMPORTDATA = "bar_importdata";

    @Override
    public void itemClick(ItemClickEvent evt) {
    	String key = evt.getItemKey();
    	// The rebuild runs at click time, whatever the outcome of the import that follows.
    	if (BTN_IMPORTDATA.equals(key)) {
    		// 执行数据重建
    		CosmicCorossTransferHelper.rebuild("global");
    	}
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    	// Only a successful "delete" triggers the rebuild.
    	if (args.getOperateKey().equals("delete")) {
    		if (args.getOperationResult().isSuccess()) {
    			// 执行数据重建
        		CosmicCorossTransferHelper.rebuild("global");
    		}
    	}
    }
    
}
