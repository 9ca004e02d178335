/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.operate;

import java.util.LinkedHashMap;
import java.util.Map;

/** An operation of a form: its key, type and parameters (the OperateOption variables). */
public class FormOperate {
    private String operateKey;
    private String type;
    private final Map<String, Object> parameter = new LinkedHashMap<>();
    private kd.bos.stub.FormView view;

    public String getOperateKey() { return operateKey; }
    public void setOperateKey(String operateKey) { this.operateKey = operateKey; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public Map<String, Object> getParameter() { return parameter; }
    public kd.bos.stub.FormView getView() { return view; }
    public void setView(kd.bos.stub.FormView view) { this.view = view; }
}
