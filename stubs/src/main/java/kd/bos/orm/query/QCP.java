/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
}
