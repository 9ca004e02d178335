/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy;

import java.util.HashMap;
import java.util.Map;

public class DesensitizeStrategyFactory {
    private static final Map<String, IDesensitizeStrategy> STRATEGIES = new HashMap<>();

    public static IDesensitizeStrategy getStrategy(String name) {
        return STRATEGIES.get(name);
    }

    public static void register(String name, IDesensitizeStrategy strategy) {
        STRATEGIES.put(name, strategy);
    }
}
