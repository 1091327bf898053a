package app.debug;

/**
 * Control flags for debugging
 */
public class DebugFlags {

    /**
     * @return true if debug flag is opened; it is always off
     */
    public static boolean isDebugEnabled() {
        // Constant false, so branches guarded by this flag never run.
        return false;
    }

}
