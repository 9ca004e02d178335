/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.logging;

public interface Log {
    void error(String msg);

    void error(String format, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);

    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg, Throwable t);

    void warn(Throwable t);
}
