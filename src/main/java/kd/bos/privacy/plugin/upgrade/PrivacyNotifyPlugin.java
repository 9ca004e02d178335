/*
 * Form plugin whose only override, afterCreateNewData, just delegates to the base class.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class PrivacyNotifyPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }
}
