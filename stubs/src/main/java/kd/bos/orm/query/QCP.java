/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.orm.query;


public class QCP {
    public QCP() { }
    public static final String equals = "equals"; /*STUB*/
    public static final String in = "in"; /*STUB*/
}
