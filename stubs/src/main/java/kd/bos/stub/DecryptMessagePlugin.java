/* Stand-in for the host platform (stubs/): not the host's code. The plug-in of privacy_decrypt_message, which is not in the project. */
package kd.bos.stub;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Shows the template text (param "value") of the entity (param "entityNumber"); btnok returns the edited text. */
public class DecryptMessagePlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) { addClickListeners("btnok"); }

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("entitynumber", getView().getFormShowParameter().getCustomParam("entityNumber"));
        getModel().setValue("value", getView().getFormShowParameter().getCustomParam("value"));
    }

    @Override
    public void click(EventObject e) {
        getView().returnDataToParent(getModel().getValue("value"));
        getView().close();
    }
}
