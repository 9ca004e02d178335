/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.operate;

import java.util.Map;

public class FormOperate {
    public FormOperate() { }
    public String getOperateKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Map<String,Object> getParameter() { /*STUB*/ throw new UnsupportedOperationException(); }
}
