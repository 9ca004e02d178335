/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.stub.FormView;

public class ListCardView extends Control {
    private Map<String, Object> clientMeta;

    /** The card's client metadata: this view's copy of the control's definition (its items). */
    public Map<String, Object> getClientMeta() {
        if (clientMeta == null) clientMeta = JSON.parseObject(JSON.toJSONString(((FormView) getView()).controlDef(getKey())));
        return clientMeta;
    }
}
