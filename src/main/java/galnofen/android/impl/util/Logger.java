/*
 * Each instance fixes a tag from an optional module and the class's simple name. Every public
 * method funnels into one private log routine, which filters by the level shared across all
 * loggers, formats the arguments, appends any stack trace and writes through Log.println.
 */
package galnofen.android.impl.util;

import android.util.Log;

/**
 * Tagged logger over android.util.Log; messages take String.format arguments.
 */
public class Logger {

    /**
     * Levels in order of verbosity: a level covers every level declared before it.
     */
    public enum LogLevel {
        None, Error, Warn, Info, Debug, Verbose
    }

    /**
     * Shared by all loggers. The Info default drops Debug and Verbose messages.
     */
    private static LogLevel logLevel = LogLevel.Info;

    private final String tag;

    public Logger(Class<?> clz) {
        this(clz, null);
    }

    public Logger(Class<?> clz, String module) {
        // For example, module "MEMBERSHIP" with class FindMemberCommunitiesCommand gives the tag
        // "Galnofen/MEMBERSHIP:FindMemberCommunitiesCommand", and with no module it gives
        // "Galnofen:FindMemberCommunitiesCommand".
        this.tag = "Galnofen" + (module != null ? "/" + module : "") + ":" + clz.getSimpleName();
    }

    public static Logger getLogger(Class<?> clz, String module) {
        return new Logger(clz, module);
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    private void log(LogLevel level, int priority, Throwable throwable, String format, Object... args) {
        // Compares by declaration order. At Info (3), a Debug message (4) is dropped and a Warn
        // message (2) passes. At None (0), every message is dropped.
        if (logLevel.compareTo(level) < 0) {
            return;
        }
        String message = format;
        // With no arguments the text is logged as it is, so a literal percent sign cannot break
        // it. A format that throws also falls back to the raw text.
        if (format != null && args != null && args.length > 0) {
            try {
                message = String.format(format, args);
            } catch (Exception e) {
                message = format;
            }
        }
        if (throwable != null) {
            message = (message != null ? message + "\n" : "") + Log.getStackTraceString(throwable);
        }
        // A null message with no throwable logs an empty string rather than passing null.
        Log.println(priority, tag, message != null ? message : "");
    }

    public void v(String format, Object... args) {
        log(LogLevel.Verbose, Log.VERBOSE, null, format, args);
    }

    public void d(String format, Object... args) {
        log(LogLevel.Debug, Log.DEBUG, null, format, args);
    }

    /**
     * When the second argument is a Throwable, this overload is chosen over the varargs one, so
     * the throwable's trace is appended instead of the throwable becoming a format argument.
     */
    public void d(String message, Throwable throwable) {
        log(LogLevel.Debug, Log.DEBUG, throwable, message);
    }

    public void d(Throwable throwable) {
        log(LogLevel.Debug, Log.DEBUG, throwable, null);
    }

    public void i(String format, Object... args) {
        log(LogLevel.Info, Log.INFO, null, format, args);
    }

    public void i(String message, Throwable throwable) {
        log(LogLevel.Info, Log.INFO, throwable, message);
    }

    public void w(String format, Object... args) {
        log(LogLevel.Warn, Log.WARN, null, format, args);
    }

    public void w(String message, Throwable throwable) {
        log(LogLevel.Warn, Log.WARN, throwable, message);
    }

    public void w(Throwable throwable) {
        log(LogLevel.Warn, Log.WARN, throwable, null);
    }

    public void e(String format, Object... args) {
        log(LogLevel.Error, Log.ERROR, null, format, args);
    }

    public void e(String message, Throwable throwable) {
        log(LogLevel.Error, Log.ERROR, throwable, message);
    }

    public void e(Throwable throwable) {
        log(LogLevel.Error, Log.ERROR, throwable, null);
    }
}
