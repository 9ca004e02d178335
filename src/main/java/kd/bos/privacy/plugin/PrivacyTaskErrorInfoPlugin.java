/*
 * Fills the error-info form when it is created: the label gets a localized message naming the
 * entity number and field name passed in the form's custom parameters, and the text field
 * texterrorinfo gets the error logs parameter.
 */
package kd.bos.privacy.plugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * class description: 异常信息界面插件
 * 
 */
public class PrivacyTaskErrorInfoPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(PrivacyTaskErrorInfoPlugin.class);
    
    @Override
    
    public void afterCreateNewData(EventObject e) {
        final Label label = this.getView().getControl("labelap");
        // entity_number and field_name must be present, because toString is called on them
        // directly.
        label.setText(String.format(ResManager.loadKDString("处理[%1$s]单据的[%2$s]字段时,发生错误,异常日志如下", "PrivacyTaskErrorInfoPlugin_0", "bos-privacy-plugin"),
                this.getView().getFormShowParameter().getCustomParams().get("entity_number").toString(),
                this.getView().getFormShowParameter().getCustomParams().get("field_name").toString()));
        // Only errorlogs is null-checked; when it is absent the text field is set to an empty
        // string.
        this.getView().getModel().setValue("texterrorinfo", (this.getView().getFormShowParameter().getCustomParams().get("errorlogs")==null?"":this.getView().getFormShowParameter().getCustomParams().get("errorlogs").toString()));
    }
}
