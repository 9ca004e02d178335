/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata.dynamicobject;

import com.alibaba.fastjson.JSONObject;

public class DynamicSimpleProperty extends DynamicProperty {
    public DynamicSimpleProperty(String name, String kind, JSONObject def, DynamicObjectType parent) {
        super(name, kind, def, parent);
    }

    public boolean isEncrypt() { return getDef().getBooleanValue("encrypt"); }
}
