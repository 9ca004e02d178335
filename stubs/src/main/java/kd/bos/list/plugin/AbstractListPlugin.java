/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
    public AbstractListPlugin() { /*STUB*/ }
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs p0) { /*STUB*/ }
    public void packageData(PackageDataEvent p0) { /*STUB*/ }
    public void filterContainerSearchClick(FilterContainerSearchClickArgs p0) { /*STUB*/ }
    public void setFilter(SetFilterEvent p0) { /*STUB*/ }
}
