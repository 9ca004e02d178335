/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.stub.FormView;

public class ListCardView extends Control {
    /** The card's client metadata: the control's definition (its items), as the view holds it. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getClientMeta() { return (Map<String, Object>) ((FormView) getView()).controlDef(getKey()); }
}
