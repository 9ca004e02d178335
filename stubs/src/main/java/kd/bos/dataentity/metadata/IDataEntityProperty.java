/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    default String getAlias() { /*STUB*/ throw new UnsupportedOperationException(); }
    default LocaleString getDisplayName() { /*STUB*/ throw new UnsupportedOperationException(); }
    default String getName() { /*STUB*/ throw new UnsupportedOperationException(); }
    default IDataEntityType getParent() { /*STUB*/ throw new UnsupportedOperationException(); }
    default Class<?> getPropertyType() { /*STUB*/ throw new UnsupportedOperationException(); }
    default String getTableGroup() { /*STUB*/ throw new UnsupportedOperationException(); }
}
