/*
 * Transfer-channel edit form. On a new record it fills "sender" with the bd_country record whose
 * number equals the "sender" custom parameter, and after each successful save it rebuilds the
 * "pipeline" transfer data.
 */
package kd.bos.privacy.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coross.CosmicCorossTransferHelper;

public class TransChannelChangeFormPlugin extends AbstractFormPlugin{
	
    private static final String SENDER = "sender";
    private static final String NUMBER = "number";
    private static final String COUNTRY = "bd_country";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
    	// Only a successful "save" triggers the rebuild; failed saves and other operations do not.
    	if (eventArgs.getOperateKey().equals("save")) {
    		if (eventArgs.getOperationResult().isSuccess()) {
    			// 重建 pipeline 信息
        		CosmicCorossTransferHelper.rebuild("pipeline"); 
    		}
    	}
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
    	// The "sender" parameter is the system location that
    	// TransChannelChangeListPlugin.showAddForm passes in.
    	FormShowParameter parameter = this.getView().getFormShowParameter();
    	// 取转换发送方
    	String sysLocation = (String) parameter.getCustomParam(SENDER);
    	// 根据国家编码取国家
		DynamicObject sender = BusinessDataServiceHelper.loadSingle(COUNTRY, 
				new QFilter[] {new QFilter(NUMBER, "=", sysLocation)});
    	// 赋值
    	getModel().setValue(SENDER, sender);
    }

}
