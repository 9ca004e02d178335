/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db.tx;


public class TX {
    public TX() { }
    public static TXHandle required() { /*STUB*/ throw new UnsupportedOperationException(); }
    public static TXHandle requiresNew() { /*STUB*/ throw new UnsupportedOperationException(); }
    public static TXHandle requiresNew(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
