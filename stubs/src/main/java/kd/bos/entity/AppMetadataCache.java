/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Orm;

public class AppMetadataCache {
    public AppMetadataCache() { }

    /** The app with that number (bos_devportal_bizapp), or null. */
    public static AppInfo getAppInfo(String number) {
        for (DynamicObject app : Orm.load("bos_devportal_bizapp", new QFilter[] {new QFilter("number", "=", number)})) {
            return new AppInfo(new LocaleString(app.getString("name")));
        }
        return null;
    }
}
