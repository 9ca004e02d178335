/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs {
    public FilterContainerSearchClickArgs() { }
    public List<Map<String,List<Object>>> getFastFilterValues() { /*STUB*/ throw new UnsupportedOperationException(); }
}
