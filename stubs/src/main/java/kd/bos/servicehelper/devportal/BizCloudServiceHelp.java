/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Orm;

/** Business clouds: the rows of bos_devportal_bizcloud (t_meta_bizcloud). */
public class BizCloudServiceHelp {
    static final String CLOUD = "bos_devportal_bizcloud";

    public BizCloudServiceHelp() { }

    public static DynamicObject getBizCloudByAppID(String appId) {
        DynamicObject app = BizAppServiceHelp.getBizAppByID(appId);
        return app == null ? null : getBizCloudByID(app.getString("bizcloud"));
    }

    public static DynamicObject getBizCloudByID(String id) { return Orm.loadById(Orm.type(CLOUD), id, 0); }
}
