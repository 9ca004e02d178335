/*
 * Turns a quick masking setup into a regex rule: clicking OK reads position, index, replacement
 * text and count from the model, builds a three-group match pattern and a replacement, returns
 * both to the parent view and closes the form.
 */
package kd.bos.privacy.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;

public class PrivacyQuickConfigPlugin extends AbstractBillPlugIn {

    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    @Override
    public void registerListener(EventObject e) {
        Button button = this.getControl("btnok");
        button.addClickListener(this);

    }

    @Override
    public void click(EventObject evt) {

        Control control = (Control) evt.getSource();

        String key = control.getKey();
        if ("btnok".equals(key)) {
            Object position = this.getModel().getValue("position");
            Integer index = (Integer) this.getModel().getValue("index");
            String replace = (String) this.getModel().getValue("replace");
            Integer count = (Integer) this.getModel().getValue("count");
            Map<String, Object> data = new HashMap<>(2);
            if ("frist".equals(position)) {
                // Index 3 and count 4 give ^(.{2})(.{4})(.*)$, which keeps two leading characters
                // and captures the next four for replacement.
                data.put("matchrules", String.format("^(.{%s})(.{%s})(.*)$", index - 1, count));
            } else if ("last".equals(position)) {
                // Counted from the end: index 1 and count 4 give ^(.*)(.{4})(.{0})$, so the last
                // four characters are replaced.
                data.put("matchrules", String.format("^(.*)(.{%s})(.{%s})$", count, index - 1));
            }
            // Replace * with count 4 gives $1****$3, so group two is swapped out and groups one
            // and three stay.
            data.put("replacement", String.format("$1%s$3", StringUtils.repeat(replace, count)));
            this.getView().returnDataToParent(data);
            this.getView().close();
        }
    }


}
