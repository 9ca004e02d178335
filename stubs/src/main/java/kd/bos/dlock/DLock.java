/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dlock;


public abstract class DLock {
    public DLock() { }
    public static DLock create(String p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DLockInfo getLockInfo(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean isInstanceAlive(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public boolean tryLock() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void unlock() { /*STUB*/ }
}
