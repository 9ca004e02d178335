/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
    private LocaleString name;
    public AppInfo() { }
    public AppInfo(LocaleString name) { this.name = name; }
    public LocaleString getName() { return name; }
}
