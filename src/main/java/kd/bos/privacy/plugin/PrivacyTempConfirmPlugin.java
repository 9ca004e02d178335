/*
 * A confirm dialog whose OK button opens the privacy task list in a new tab of the main tab area,
 * newest tasks first, and then closes the dialog. The list is shown on the view two levels above
 * this dialog.
 */
package kd.bos.privacy.plugin;

import java.util.EventObject;

import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;

public class PrivacyTempConfirmPlugin extends AbstractFormPlugin implements ClickListener {

    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button)evt.getSource();
        String key = button.getKey();
        switch (key) {
            case "btnok":
                // 在主页签中打开迁移任务列表
                ListShowParameter showParameter = new ListShowParameter();
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.NewTabPage);
                // The tab target and the showForm call both rely on the grandparent view hosting
                // "_submaintab_". A dialog opened from a different depth would target another
                // view.
                openStyle.setTargetKey("_submaintab_");
                showParameter.setBillFormId("t_privacy_task");
                showParameter.setOpenStyle(openStyle);
                ListFilterParameter filterParameter = new ListFilterParameter(null, "fcreate_date desc");
                showParameter.setListFilterParameter(filterParameter);
                getView().updateView();
                getView().getParentView().getParentView().showForm(showParameter);
                // The form action is sent to the grandparent so that the new tab is delivered
                // before this dialog closes.
                getView().sendFormAction(getView().getParentView().getParentView());
                getView().close();
                break;
        }
    }
}
