/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db.tx;

import java.sql.Connection;

import kd.bos.stub.Host;

/** A transaction on the embedded database; nested handles join the outer one, a rollback mark rolls back all. */
public class TXHandle implements AutoCloseable {
    private static int depth;
    private static boolean rollback;

    public TXHandle() {
        try {
            if (depth++ == 0) {
                rollback = false;
                Host.db().setAutoCommit(false);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void markRollback() { rollback = true; }

    public void close() {
        try {
            if (--depth == 0) {
                Connection c = Host.db();
                if (rollback) c.rollback(); else c.commit();
                c.setAutoCommit(true);
                if (rollback) Host.record("transaction rolled back");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
