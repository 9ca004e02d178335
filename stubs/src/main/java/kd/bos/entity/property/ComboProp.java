/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicSimpleProperty {
    public ComboProp(String name, String kind, JSONObject def, DynamicObjectType parent) {
        super(name, kind, def, parent);
    }

    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> items = new ArrayList<>();
        for (Object v : getDef().getJSONArray("items") == null ? new ArrayList<>() : getDef().getJSONArray("items")) {
            items.add(new ValueMapItem(String.valueOf(v), String.valueOf(v)));
        }
        return items;
    }
}
