/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dlock;


public class DLockInfo {
    public DLockInfo() { }
    public String getDesc() { /*STUB*/ throw new UnsupportedOperationException(); }
}
