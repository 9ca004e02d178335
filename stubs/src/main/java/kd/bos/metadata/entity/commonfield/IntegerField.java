/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity.commonfield;


public class IntegerField extends Field<Object> {
    public IntegerField() { }

}
