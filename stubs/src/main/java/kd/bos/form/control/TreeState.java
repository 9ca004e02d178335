/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import java.util.Map;

public class TreeState {
    private Map<String, Object> focusNode;

    public Map<String, Object> getFocusNode() { return focusNode; }
    public void setFocusNode(Map<String, Object> focusNode) { this.focusNode = focusNode; }
}
