/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.logging;

import kd.bos.stub.Host;

public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return new StderrLog(owner.getName());
    }

    /** Writes to stderr when the setting {@code log} is true; "{}" takes the next argument. */
    private static final class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        private void out(String level, String format, Object... args) {
            // Log lines are printed to stderr only while the stub's setting log is true (off by
            // default), whereas the platform's logger writes through its own logging setup with no
            // such switch.
            if (!Host.flag("log", false)) return;
            StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
            int i = 0;
            int from = 0;
            String f = String.valueOf(format);
            for (int at; (at = f.indexOf("{}", from)) >= 0 && i < args.length; from = at + 2) {
                sb.append(f, from, at).append(args[i++]);
            }
            System.err.println(sb.append(f.substring(from)));
            if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }

        public void error(String msg) { out("ERROR", msg); }

        public void error(String format, Object... args) { out("ERROR", format, args); }

        public void error(String msg, Throwable t) { out("ERROR", msg, t); }

        public void error(Throwable t) { out("ERROR", String.valueOf(t), t); }

        public void info(String msg) { out("INFO", msg); }

        public void info(String format, Object... args) { out("INFO", format, args); }

        public void warn(String msg, Throwable t) { out("WARN", msg, t); }

        public void warn(Throwable t) { out("WARN", String.valueOf(t), t); }
    }
}
