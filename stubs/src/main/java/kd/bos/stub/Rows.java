/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.stub;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/** A DataSet over rows keyed by lower-case field name. */
public class Rows implements DataSet {
    private final Iterator<Map<String, Object>> it;

    public Rows(List<Map<String, Object>> rows) { this.it = rows.iterator(); }

    public boolean hasNext() { return it.hasNext(); }

    public Row next() {
        Map<String, Object> m = it.next();
        return new Row() {
            public Object get(String f) {
                if (!m.containsKey(f.toLowerCase())) throw new IllegalArgumentException("no field " + f + " in " + m.keySet());
                return m.get(f.toLowerCase());
            }
            public Integer getInteger(String f) { Object v = get(f); return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim()); }
            public Long getLong(String f) { Object v = get(f); return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim()); }
            public String getString(String f) { Object v = get(f); return v == null ? null : v.toString(); }
        };
    }

    /**
     * close does nothing in this stub, while the platform's DataSet close releases the resources
     * the dataset holds.
     */
    public void close() { }
}
