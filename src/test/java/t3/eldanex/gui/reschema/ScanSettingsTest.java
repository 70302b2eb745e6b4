/*
 * Checks that a new ScanSettings starts in QUICK mode with 200 documents, and that values set on
 * it come back unchanged through toMap and ScanSettings.fromMap. It also checks that fromMap
 * refuses a map with an unknown mode or a missing count.
 */
package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The scan settings saved with a Reschema unit.
 */
class ScanSettingsTest {

    @Test
    void settingsSurviveTheMapRoundTrip() {
        ScanSettings settings = new ScanSettings();
        assertEquals(ChangeMode.QUICK, settings.getScanMode());
        assertEquals(200, settings.getNumDocsToScan());

        settings.setScanMode(ChangeMode.RANDOM);
        settings.setNumDocsToScan(1500);
        ScanSettings restored = ScanSettings.fromMap(settings.toMap());

        assertEquals(ChangeMode.RANDOM, restored.getScanMode());
        assertEquals(1500, restored.getNumDocsToScan());
    }

    @Test
    void unknownModeOrMissingCountIsRefused() {
        Map map = new HashMap();
        map.put("scanMode", "SOMETIMES");
        map.put("numDocsToScan", 10);
        // The test expects a scanMode name that is not a ChangeMode constant to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ScanSettings.fromMap(map));

        // The same map is reused: a valid mode is put back so that only the missing count is under
        // test.
        map.put("scanMode", "FULL");
        map.remove("numDocsToScan");
        // A missing count is not filled with the default of 200; fromMap throws
        // NullPointerException instead.
        assertThrows(NullPointerException.class, () -> ScanSettings.fromMap(map));
    }
}
