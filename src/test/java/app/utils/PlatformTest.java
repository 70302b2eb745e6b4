/*
 * Checks the Platform probes against the os.name property: Linux, Windows and Mac each match a
 * prefix of the lowercased name, exactly one of them holds, and the Mac and Ubuntu version checks
 * are false on other systems.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The platform checks answer from the running system.
 */
class PlatformTest {

    @Test
    void exactlyTheRunningSystemIsReported() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        assertEquals(os.startsWith("linux"), Platform.isLinux());
        assertEquals(os.startsWith("windows"), Platform.isWindows());
        assertEquals(os.startsWith("mac"), Platform.isMac());
        // Counts the probes that answer true, so a system matching none of the three, or two at
        // once, fails.
        int reported = (Platform.isLinux() ? 1 : 0) + (Platform.isWindows() ? 1 : 0) + (Platform.isMac() ? 1 : 0);
        assertEquals(1, reported);
    }

    @Test
    void macVersionChecksAreFalseElsewhere() {
        if (!Platform.isMac()) {
            assertFalse(Platform.isArmMacOs());
            assertFalse(Platform.isMacCatalinaOrEarlier());
            assertFalse(Platform.isMacOsSonoma());
        }
        if (!Platform.isLinux()) {
            assertFalse(Platform.isUbuntu22_04());
        }
    }
}
