// Stand-in for the Countly Android SDK (not served): the log levels and the callback through which the SDK hands its log lines to the app.
package ly.count.android.sdk;

public class ModuleLog {
    public enum LogLevel {
        Verbose,
        Debug,
        Info,
        Warning,
        Error
    }

    public interface LogCallback {
        void LogHappened(String logMessage, LogLevel logLevel);
    }
}
