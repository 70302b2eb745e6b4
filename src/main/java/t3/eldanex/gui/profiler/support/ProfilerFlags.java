package t3.eldanex.gui.profiler.support;

/**
 * The bits of what the user may do with the profiler of a database, and the tests of them.
 */
public final class ProfilerFlags {

    /** May read system.profile. */
    public static final byte CAN_VIEW = 1;
    /** May turn the profiler on and off. */
    public static final byte CAN_TOGGLE = 2;
    /** May do anything (no role restricts the user). */
    public static final byte UNRESTRICTED = 4;
    /** May do nothing. */
    public static final byte NO_PRIVILEGES = 8;

    private ProfilerFlags() {
    }

    public static boolean canView(byte flags) {
        return (flags & (CAN_VIEW | UNRESTRICTED)) != 0;
    }

    public static boolean canManage(byte flags) {
        return (flags & (CAN_TOGGLE | UNRESTRICTED)) != 0;
    }

    public static boolean canViewAndConfigure(byte flags) {
        return canView(flags) && canManage(flags);
    }

    public static boolean canViewOnly(byte flags) {
        return canView(flags) && !canManage(flags);
    }

    public static boolean canConfigureOnly(byte flags) {
        return canManage(flags) && !canView(flags);
    }

    public static boolean hasNoPermission(byte flags) {
        return !canView(flags) && !canManage(flags);
    }
}
