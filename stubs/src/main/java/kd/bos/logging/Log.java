// Stand-in for the host platform: a logger (no-op; nothing the jobs show depends on it).
package kd.bos.logging;

public class Log {
    public void info(String message, Object... args) {
    }

    public void warn(String message, Object... args) {
    }

    public void error(String message, Object... args) {
    }

    public void error(String message, Throwable e) {
    }

    public void error(Throwable e) {
    }
}
