/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getAlias();
    LocaleString getDisplayName();
    String getName();
    IDataEntityType getParent();
    Class<?> getPropertyType();
    String getTableGroup();
}
