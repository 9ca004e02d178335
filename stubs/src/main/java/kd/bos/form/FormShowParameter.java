/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private String formId;
    private String caption;
    private String parentPageId;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;

    /** "formId" names the form; every other key is a custom parameter. */
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        FormShowParameter p = new FormShowParameter();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if ("formId".equals(e.getKey())) p.setFormId(String.valueOf(e.getValue()));
            else p.setCustomParam(e.getKey(), e.getValue());
        }
        return p;
    }

    public Object getCustomParam(String key) { return customParams.get(key); }
    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public OpenStyle getOpenStyle() { return openStyle; }
    public void setOpenStyle(OpenStyle openStyle) { this.openStyle = openStyle; }
    public String getParentPageId() { return parentPageId; }
    public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
}
