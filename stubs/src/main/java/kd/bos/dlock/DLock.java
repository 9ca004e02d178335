/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dlock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** In-process locks keyed by name; only this run's instance is alive. */
public class DLock {
    private static final String INSTANCE_ID = UUID.randomUUID().toString();
    private static final Map<String, DLockInfo> HELD = new HashMap<>();
    private final String key;
    private final String desc;

    private DLock(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public static DLock create(String key, String desc) {
        return new DLock(key, desc);
    }

    /** The holder of a held lock; the setting "lock.<key>" (its value the holder's desc) is a lock held by another run. */
    public static synchronized DLockInfo getLockInfo(String key) {
        String other = kd.bos.stub.Host.setting("lock." + key, null);
        return other != null ? new DLockInfo(other, null) : HELD.get(key);
    }

    public static boolean isInstanceAlive(String instanceId) {
        return INSTANCE_ID.equals(instanceId);
    }

    public static String instanceId() {
        return INSTANCE_ID;
    }

    public boolean tryLock() {
        synchronized (DLock.class) {
            DLockInfo info = getLockInfo(key);
            if (info == null) HELD.put(key, info = new DLockInfo(desc, this));
            return info.holder == this;
        }
    }

    public void unlock() {
        synchronized (DLock.class) {
            DLockInfo info = HELD.get(key);
            if (info != null && info.holder == this) HELD.remove(key);
        }
    }
}
