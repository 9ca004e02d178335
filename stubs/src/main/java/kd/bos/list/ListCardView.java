/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import java.util.Map;
import kd.bos.form.control.Control;

public class ListCardView extends Control {
    public ListCardView() { }
    public Map<String,Object> getClientMeta() { /*STUB*/ throw new UnsupportedOperationException(); }
}
