/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> type) {
        return json == null || json.isBlank() ? null : JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return json == null || json.isBlank() ? null : JSON.parseArray(json, type);
    }

    public static String toJsonString(Object o) {
        return o == null ? null : JSON.toJSONString(plain(o), SerializerFeature.WriteNonStringKeyAsString,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /** DynamicObjects (also inside maps and collections) become maps of property name to value. */
    private static Object plain(Object o) {
        if (o instanceof DynamicObject) return plain(((DynamicObject) o).toMap());
        if (o instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> m.put(k, plain(v)));
            return m;
        }
        if (o instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object e : (Collection<?>) o) l.add(plain(e));
            return l;
        }
        return o;
    }
}
