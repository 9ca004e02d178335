/* Stand-in for the host platform (stubs/): not the host's code. The plug-in of privacy_cloud_select, which is not in the project. */
package kd.bos.stub;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/** The apps chosen here (its own param "list": maps with the app "id") go to privacy_label_entityfield on btnok. */
public class CloudSelectPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) { addClickListeners("btnok"); }

    @Override
    public void click(EventObject e) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("privacy_label_entityfield");
        p.getOpenStyle().setShowType(ShowType.Modal);
        p.setCustomParam("list", getView().getFormShowParameter().getCustomParam("list"));
        getView().showForm(p);
    }
}
