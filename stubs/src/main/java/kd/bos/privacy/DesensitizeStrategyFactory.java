/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy;

/** The stand-in host serves no named strategies, so every name answers null. */
public class DesensitizeStrategyFactory {
    public static IDesensitizeStrategy getStrategy(String name) {
        return null;
    }
}
