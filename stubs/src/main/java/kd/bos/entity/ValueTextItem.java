/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;


public class ValueTextItem {
    public ValueTextItem() { }
    public ValueTextItem(String p0, String p1) { /*STUB*/ }
}
