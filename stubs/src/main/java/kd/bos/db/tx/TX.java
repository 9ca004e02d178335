/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() { return new TXHandle(); }
    public static TXHandle requiresNew() { return new TXHandle(); }
    public static TXHandle requiresNew(String name) { return new TXHandle(); }
}
