/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    public RequestContext() { }
    public static RequestContext get() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getAccountId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getClient() { /*STUB*/ throw new UnsupportedOperationException(); }
    public long getCurrUserId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Lang getLang() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getLoginIP() { /*STUB*/ throw new UnsupportedOperationException(); }
    public long getOrgId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getTenantId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getTraceId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getUserId() { /*STUB*/ throw new UnsupportedOperationException(); }
}
