/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.context;

import java.util.UUID;
import kd.bos.lang.Lang;
import kd.bos.stub.Host;

/** The current request, read from the settings each time. */
public class RequestContext {
    /**
     * One shared instance reads the host settings on each call, while the platform keeps a
     * separate context for each request thread.
     */
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getAccountId() {
        return Host.setting("account.id", "account");
    }

    public String getClient() {
        return Host.setting("client", "web");
    }

    public long getCurrUserId() {
        return Long.parseLong(getUserId());
    }

    public Lang getLang() {
        return Lang.valueOf(Host.setting("lang", "zh_CN"));
    }

    public String getLoginIP() {
        return Host.setting("login.ip", "127.0.0.1");
    }

    public long getOrgId() {
        return Long.parseLong(Host.setting("org.id", "0"));
    }

    public String getTenantId() {
        return Host.setting("tenant.id", "tenant");
    }

    public String getTraceId() {
        return Host.setting("trace.id", UUID.randomUUID().toString());
    }

    public String getUserId() {
        return Host.setting("user.id", "1");
    }
}
