/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.orm.query;


public class QFilter {
    public QFilter() { }
    public QFilter(String p0, String p1, Object p2) { /*STUB*/ }
    public QFilter and(QFilter p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public QFilter or(String p0, String p1, Object p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public QFilter or(QFilter p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
