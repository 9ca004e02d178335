/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public interface IValidatorHanlder {
    DynamicProperty getCompareProp();
    IValueComparator getValueComparator();
}
