/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

/** The object told when a child form closes (a plug-in, or a Consumer of the returned data), and the action id. */
public class CloseCallBack {
    private final Object target;
    private final String actionId;

    public CloseCallBack(Object target, String actionId) {
        this.target = target;
        this.actionId = actionId;
    }

    public Object getTarget() { return target; }
    public String getActionId() { return actionId; }
}
