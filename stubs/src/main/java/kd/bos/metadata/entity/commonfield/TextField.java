/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity.commonfield;


public class TextField extends Field<Object> {
    public TextField() { }

}
