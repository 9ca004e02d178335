/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public abstract class Field<T> extends EntityItem<T> {
    public Field() { }

}
