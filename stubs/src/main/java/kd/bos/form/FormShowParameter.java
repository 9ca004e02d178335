/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

import java.util.Map;

public class FormShowParameter {
    public FormShowParameter() { /*STUB*/ }
    public static FormShowParameter createFormShowParameter(Map<String,Object> p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public Object getCustomParam(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public Map<String,Object> getCustomParams() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getFormId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public OpenStyle getOpenStyle() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getParentPageId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setCaption(String p0) { /*STUB*/ }
    public void setCloseCallBack(CloseCallBack p0) { /*STUB*/ }
    public void setCustomParam(String p0, Object p1) { /*STUB*/ }
    public void setFormId(String p0) { /*STUB*/ }
    public void setOpenStyle(OpenStyle p0) { /*STUB*/ }
}
