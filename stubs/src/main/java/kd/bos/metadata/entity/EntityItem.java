/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public abstract class EntityItem<T> {
    public EntityItem() { }
    public String getKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public LocaleString getName() { /*STUB*/ throw new UnsupportedOperationException(); }
}
