package t3.utils.data.io.incremental;

import java.util.UUID;

/**
 * Told when an export unit's id changes (e.g. when the unit is saved as a copy), so that what is
 * kept under the old id can follow it.
 */
@FunctionalInterface
public interface UnitChangeListener {

    void unitChanged(UUID oldId, UUID newId);
}
