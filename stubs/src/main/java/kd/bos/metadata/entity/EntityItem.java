/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

/** An item of an entity's design: its key and caption (set by EntityMetadata). */
public abstract class EntityItem<T> {
    String key;
    LocaleString name;

    public EntityItem() { }
    public String getKey() { return key; }
    public LocaleString getName() { return name; }
}
