/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dlock;

public class DLockInfo {
    private final String desc;
    final DLock holder;

    DLockInfo(String desc, DLock holder) {
        this.desc = desc;
        this.holder = holder;
    }

    public String getDesc() {
        return desc;
    }
}
