/*
 * Static logging hooks that take any number of message strings; because the bodies are empty, a
 * call only costs building its argument array and whatever the caller computes for the arguments.
 */
package app.debug;

/**
 * Debug logging hooks; every method here does nothing.
 */
public class DebugLog {

    public static void logDebug(String... message) {
    }

    public static void logFatal(String... message) {
    }

    public static void logInfo(String... message) {
    }

    public static void logError(String... message) {
    }

    public static void logWarning(String... message) {
    }

    public static void logNotice(String... message) {
    }

    public static void logTrace(String... message) {
    }

    public static void logVerbose(String... message) {
    }

    /**
     * The condition is accepted but never examined, and the same holds for the tagged and warning
     * variants below.
     */
    public static void logConditional(boolean expression, String... message) {
    }

    public static void logConditionalTagged(boolean expression, String... message) {
    }

    public static void logConditionalWarning(boolean expression, String... message) {
    }
}
