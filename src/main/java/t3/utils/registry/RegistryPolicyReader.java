package t3.utils.registry;

import com.sun.jna.platform.win32.WinReg;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * A class that provides reading of windows registry key values from the application policy.
 */
public class RegistryPolicyReader {

    /**
     * All hives that must be checked for values of the policy.
     */
    private static final List<WinReg.HKEY> hives = List.of(WinReg.HKEY_CURRENT_USER, WinReg.HKEY_LOCAL_MACHINE);

    /**
     * The windows reg key that involves all the registry values of the application policy.
     */
    private static final String policyKey = "SOFTWARE\\Policies\\3T\\Studio3T";

    /**
     * Reads a string value from the registry key for a specific value name.
     * @param valueName The name of the value under the policy key
     * @return The string value if found and not blank, otherwise null.
     */
    public static String readString(String valueName) {
        // The cast picks the lambda's type, and firstNonNullValue takes a raw Function, so its
        // result must be cast back. A blank value comes back null from the reader, so a blank user
        // value falls through to the machine hive.
        return (String) firstNonNullValue((Function<RegistryKeyReader, String>) reader -> reader.getString(policyKey, valueName));
    }

    /**
     * Reads a string array value from the registry key for a specific value name and then joins them together and returns it as a string.
     * @param valueName The name of the value under the policy key
     * @return The joined string value of the array if found and not blank, otherwise null.
     */
    public static String readJoinedString(String valueName) {
        return (String) firstNonNullValue((Function<RegistryKeyReader, String>) reader -> reader.getJoinedStringArray(policyKey, valueName));
    }

    /**
     * Reads a boolean value from the registry key for a specific value name.
     * @param valueName The name of the value under the policy key
     * @return The boolean value if found, otherwise null.
     */
    public static Boolean readBoolean(String valueName) {
        // A stored false is non-null, so it stops the search; a user-level false overrides a
        // machine-level true.
        return (Boolean) firstNonNullValue((Function<RegistryKeyReader, Boolean>) reader -> reader.getBoolean(policyKey, valueName));
    }

    /**
     * Reads an integer value from the registry key for a specific value name.
     * @param valueName The name of the value under the policy key
     * @return The integer value if found, otherwise null.
     */
    public static Integer readInteger(String valueName) {
        return (Integer) firstNonNullValue((Function<RegistryKeyReader, Integer>) reader -> reader.getInteger(policyKey, valueName));
    }

    /**
     * Applies the given function to a registry key reader in each hive (HKEY_CURRENT_USER and HKEY_LOCAL_MACHINE)
     * in the order and returns the first non-null result.
     * @param function The callback to obtain value from a hive
     * @return the value that is obtained from the first successive hive and is not null, or null if there is none.
     */
    private static Object firstNonNullValue(Function function) {
        // HKEY_CURRENT_USER is tried before HKEY_LOCAL_MACHINE, so a user value wins. findFirst on
        // the lazy stream means the machine hive is not read once the user hive gives a value.
        return hives.stream()
                .map(hive -> function.apply(new RegistryKeyReader(hive)))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

}
