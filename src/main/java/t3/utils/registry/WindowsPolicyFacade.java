package t3.utils.registry;

import org.apache.commons.lang3.SystemUtils;

import app.utils.AppInfo;

/**
 * A facade of RegistryPolicyReader that does checkups and ensures OS is windows and its policy is applied.
 */
public class WindowsPolicyFacade {

    /**
     * Check if application has switched to policy mode. The policies are only read if the application is in policy mode.
     */
    protected static boolean isPolicyEnabled() {
        // Evaluated on every read, so a change in policy mode applies to the next read.
        return AppInfo.getInstance().isPolicyModeEnabled();
    }

    /**
     * Returns true if the current host is a windows machine.
     * @return True if the current OS is windows.
     */
    protected static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    /**
     * Reads a string value from the registry key for a specific value name.
     * @param valueName The name of the value under the policy key
     * @return The string value if found and not blank, otherwise null.
     */
    public static String readString(String valueName) {
        // The && chain short-circuits: a null name does no checks, and AppInfo is only consulted
        // on Windows, where the registry reader can run.
        if(valueName != null && isWindows() && isPolicyEnabled()) {
            return RegistryPolicyReader.readString(valueName);
        }
        // Disabled policy, another OS and an unset value all give null, so callers cannot tell
        // them apart.
        return null;
    }

    /**
     * Reads a string array value from the registry key for a specific value name and then joins them together and returns it as a string.
     * @param valueName The name of the value under the policy key
     * @return The joined string value of the array if found and not blank, otherwise null.
     */
    public static String readJoinedString(String valueName) {
        if(valueName != null && isWindows() && isPolicyEnabled()) {
            return RegistryPolicyReader.readJoinedString(valueName);
        }
        return null;
    }

    /**
     * Reads a boolean value from the registry key for a specific value name.
     * @param valueName The name of the value under the policy key
     * @return The boolean value if found, otherwise null.
     */
    public static Boolean readBoolean(String valueName) {
        if(valueName != null && isWindows() && isPolicyEnabled()) {
            return RegistryPolicyReader.readBoolean(valueName);
        }
        return null;
    }

    /**
     * Reads an integer value from the registry key for a specific value name.
     * @param valueName The name of the value under the policy key
     * @return The integer value if found, otherwise null.
     */
    public static Integer readInteger(String valueName) {
        if(valueName != null && isWindows() && isPolicyEnabled()) {
            return RegistryPolicyReader.readInteger(valueName);
        }
        return null;
    }

}
