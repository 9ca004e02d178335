/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;


public class ISVInfo {
    public ISVInfo() { }
    public String getId() { /*STUB*/ throw new UnsupportedOperationException(); }
}
