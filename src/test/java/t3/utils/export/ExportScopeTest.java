/*
 * Verifies that an export scope's global options come back unchanged after toMap and fromMap. It
 * also checks the defaults fromMap gives when entries are missing, and that every copy strategy
 * offers the copy mode it defaults to.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExportScopeTest {

    @Test
    void globalOptionsSurviveTheJobMap() {
        // The assertions below read the arguments back in this order: path, invalid-character
        // replacement, cursor timeout off, file placeholder, incremental execution shown, update
        // policy, and data masking shown.
        ExportScope scope = new ExportScope("/tmp/out", "_", true, "${collection}", true, UpdatePolicy.NEVER_UPDATE, false);

        ExportScope read = ExportScope.fromMap(scope.toMap());

        assertEquals("/tmp/out", read.getDefaultPath());
        assertEquals("_", read.invalidCharReplacement);
        assertTrue(read.disableCursorTimeout);
        assertEquals("${collection}", read.getDefaultFilePlaceholder());
        assertTrue(read.showIncrementalExecution);
        assertEquals(UpdatePolicy.NEVER_UPDATE, read.targetUpdateMode);
        assertFalse(read.showDataMaskingIntegration);
    }

    @Test
    void missingEntriesFallBackToAskingAndNoPlaceholder() {
        // Only defaultPath is present, so fromMap has to supply a value for every other option
        // instead of failing.
        Map<String, Object> map = new HashMap<>();
        map.put("defaultPath", "/tmp/out");

        ExportScope read = ExportScope.fromMap(map);

        // An absent update mode means asking the user next time, and an absent placeholder comes
        // back as an empty string rather than null.
        assertEquals(UpdatePolicy.ASK_NEXT_TIME, read.targetUpdateMode);
        assertEquals("", read.getDefaultFilePlaceholder());
        assertFalse(read.disableCursorTimeout);
    }

    @Test
    void copyStrategiesOfferTheirDefault() {
        // Checks the invariant for each constant, so a new strategy whose default mode is not
        // among its offered modes fails here.
        for (CopyStrategy strategy : CopyStrategy.values())
            assertTrue(strategy.offeredCopyModes.contains(strategy.defaultCopyMode));
        assertEquals(CopyMode.CREATE_NEW_TARGET, CopyStrategy.COPY_INTO_SELF.defaultCopyMode);
        assertEquals(List.of(CopyMode.REPLACE_TARGET), CopyStrategy.REPLACE_ONLY.offeredCopyModes);
    }
}
