/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

public class SearchEnterEvent extends EventObject {
    public SearchEnterEvent(Object source) { super(source); }
    public List<String> getFieldNames() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getText() { /*STUB*/ throw new UnsupportedOperationException(); }
}
