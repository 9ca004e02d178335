/*
 * Lists privacy scheme templates to choose from, leaving out rows whose data label has type 1.
 * Next takes the first selected row, closes this dialog and opens the template content form as a
 * modal on the parent view, passing the row's id, number and name. Close just closes the dialog.
 */
package kd.bos.privacy.plugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class PrivacySchemeTemplatePlugin extends AbstractListPlugin implements ClickListener {

    private final static String KEY_BTN_NEXT = "button_next";
    private final static String KEY_BTN_CLOSE = "button_close";
    private final static String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners(KEY_BTN_CLOSE, KEY_BTN_NEXT);
        BillList billlistap = this.getControl("billlistap");
        // The filter is added to every list query, so templates with a type 1 label never appear.
        billlistap.addSetFilterListener(evt -> {
            evt.getQFilters().add(new QFilter("fdatalabelid.type", "!=", "1"));
        });
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        switch (button.getKey()) {
            case KEY_BTN_NEXT:
                showSchemeTemplateInfo();
                break;
            case KEY_BTN_CLOSE:
                getView().close();
                break;
            default:
                break;
        }

    }

    private void showSchemeTemplateInfo() {
        BillList billList = getControl("billlistap");
        ListSelectedRowCollection listSelectedRows = billList.getSelectedRows();
        // With nothing selected only a tip is shown, and the dialog stays open.
        if (listSelectedRows.size() <= 0) {
            getView().showTipNotification(ResManager.loadKDString("请选择一条记录。", "PrivacySchemeTemplatePlugin_0", BOS_PRIVACY_PLUGIN));
            return;
        }
        // Only the first selected row is used, even when more are selected.
        ListSelectedRow row = listSelectedRows.get(0);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("privacy_scheme_temp_cont");
        showParameter.setCustomParam("fid", row.getPrimaryKeyValue());
        showParameter.setCustomParam("number", row.getNumber());
        showParameter.setCustomParam("name", row.getName());
        // The dialog closes first, so the content form is opened from the parent view.
        // sendFormAction then sends the parent view's actions so the new form appears.
        getView().close();
        getView().getParentView().showForm(showParameter);
        getView().sendFormAction(getView().getParentView());
    }
}
