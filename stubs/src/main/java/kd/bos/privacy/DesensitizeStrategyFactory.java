/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy;


public class DesensitizeStrategyFactory {
    public DesensitizeStrategyFactory() { }
    public static IDesensitizeStrategy getStrategy(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
