/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import java.util.Map;

public class TreeState {
    public TreeState() { }
    public Map<String,Object> getFocusNode() { /*STUB*/ throw new UnsupportedOperationException(); }
}
