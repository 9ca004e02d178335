/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity.commonfield;


public class LargeTextField extends TextField {
    public LargeTextField() { }

}
