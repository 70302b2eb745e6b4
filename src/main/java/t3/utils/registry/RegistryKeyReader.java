package t3.utils.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * A class that provides reading of windows registry key values from a particular hive.
 */
class RegistryKeyReader {

    /**
     * The hive that this reader reads the values from. Possible values are 'HKEY_CURRENT_USER' and 'HKEY_LOCAL_MACHINE'
     */
    private final WinReg.HKEY hive;

    /**
     * Constructs a new RegistryKeyReader for the given hive.
     * @param hive The hive for which the values must be read. Possible values are 'HKEY_CURRENT_USER' and 'HKEY_LOCAL_MACHINE'
     */
    public RegistryKeyReader(WinReg.HKEY hive) {
        this.hive = hive;
    }

    /**
     * Reads a string value from the registry key for a specific value name on this reader's hive.
     * @param key The subkey of policy to be read
     * @param valueName The value name root part of the registry key (\\HKEY_xx\\[key]\\[valueName])
     * @return The string value if found and not blank, otherwise null.
     */
    public String getString(String key, String valueName) {
        try{
            String result = Advapi32Util.registryGetStringValue(hive, key, valueName);
            // Whitespace-only counts as absent, but a non-blank value is returned untrimmed, so "
            // x " stays " x ".
            return result.trim().isEmpty() ? null : result;
        }
        catch(Exception e) {
            // Any failure, such as a missing key or value, a wrong value type or denied access,
            // gives null so the next hive is tried.
            return null;
        }
    }

    /**
     * Reads a string array value from the registry key for a specific value name and then joins them together on this reader's hive and returns it as a string.
     * @param key The subkey of policy to be read
     * @param valueName The value name root part of the registry key (\\HKEY_xx\\[key]\\[valueName])
     * @return The joined string value of the array if found and not blank, otherwise null.
     */
    public String getJoinedStringArray(String key, String valueName) {
        try{
            // Elements are joined with no separator: {"a", "b"} gives "ab". An empty array gives
            // "" and so null.
            String result = String.join("", Advapi32Util.registryGetStringArray(hive, key, valueName));
            return result.trim().isEmpty() ? null : result;
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Reads a boolean value from the registry key for a specific value name on this reader's hive.
     * @param key The subkey of policy to be read
     * @param valueName The value name root part of the registry key (\\HKEY_xx\\[key]\\[valueName])
     * @return The boolean value if found, otherwise null.
     */
    public Boolean getBoolean(String key, String valueName) {
        try{
            // Any nonzero number is true, so 2 gives true and 0 gives false. A missing value gives
            // null, not false.
            return Advapi32Util.registryGetIntValue(hive, key, valueName) != 0;
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Reads an integer value from the registry key for a specific value name on this reader's hive.
     * @param key The subkey of policy to be read
     * @param valueName The value name root part of the registry key (\\HKEY_xx\\[key]\\[valueName])
     * @return The integer value if found, otherwise null.
     */
    public Integer getInteger(String key, String valueName) {
        try{
            // The number comes back as a signed Java int, so 0xFFFFFFFF reads as -1.
            return Advapi32Util.registryGetIntValue(hive, key, valueName);
        }
        catch(Exception e) {
            return null;
        }
    }

}
