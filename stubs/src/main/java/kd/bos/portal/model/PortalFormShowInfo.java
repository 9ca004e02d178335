/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.portal.model;


public class PortalFormShowInfo {
    public PortalFormShowInfo() { /*STUB*/ }
    public void setFormId(String p0) { /*STUB*/ }
    public void setIsShowForm(boolean p0) { /*STUB*/ }
}
