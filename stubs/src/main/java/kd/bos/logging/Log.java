/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.logging;


public interface Log {
    default void error(String p0) { /*STUB*/ }
    default void error(String p0, Object... p1) { /*STUB*/ }
    default void error(String p0, Throwable p1) { /*STUB*/ }
    default void error(Throwable p0) { /*STUB*/ }
    default void info(String p0) { /*STUB*/ }
    default void info(String p0, Object... p1) { /*STUB*/ }
    default void warn(String p0, Throwable p1) { /*STUB*/ }
    default void warn(Throwable p0) { /*STUB*/ }
}
