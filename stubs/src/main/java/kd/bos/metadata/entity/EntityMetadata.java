/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity;

import java.util.List;
import kd.bos.dataentity.entity.LocaleString;

public class EntityMetadata {
    public EntityMetadata() { }
    public List<EntityItem<?>> getItems() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public LocaleString getName() { /*STUB*/ throw new UnsupportedOperationException(); }
}
