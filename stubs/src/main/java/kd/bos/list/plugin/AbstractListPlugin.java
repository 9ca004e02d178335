/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) { }
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) { }
    public void packageData(PackageDataEvent e) { }
    public void filterContainerSearchClick(FilterContainerSearchClickArgs e) { }
}
