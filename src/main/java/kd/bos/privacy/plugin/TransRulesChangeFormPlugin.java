/*
 * After a successful save, rebuilds the "global" transfer data; failed saves and other operations
 * rebuild nothing.
 */
package kd.bos.privacy.plugin;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.coross.CosmicCorossTransferHelper;

public class TransRulesChangeFormPlugin extends AbstractFormPlugin{
	
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
    	if (eventArgs.getOperateKey().equals("save")) {
    		if (eventArgs.getOperationResult().isSuccess()) {
    			// 执行数据重建
    			CosmicCorossTransferHelper.rebuild("global"); 
    		}
    	}
    }

}
