/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs extends EventObject {
    private final List<Map<String, List<Object>>> fastFilterValues = new ArrayList<>();

    public FilterContainerSearchClickArgs(Object source) { super(source); }

    public List<Map<String, List<Object>>> getFastFilterValues() { return fastFilterValues; }
}
