/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class AddressField extends Field<Object> {
    public AddressField() { }

}
