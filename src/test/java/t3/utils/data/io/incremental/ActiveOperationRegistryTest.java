/*
 * Checks the singleton ActiveOperationRegistry, which keeps per unit id the last value of an
 * export's resume field, gives a resume point once the run is marked finished, and calls the
 * unit's subscriber on each change.
 */
package t3.utils.data.io.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import app.utils.document.DocNode;
import app.utils.document.FieldType;

/**
 * An incremental export records the last value of its resume field per unit; a finished run leaves
 * a resume point for the next one, and the unit's panel hears of every change.
 */
class ActiveOperationRegistryTest {

    @Test
    void aFinishedRunLeavesAResumePoint() {
        ActiveOperationRegistry registry = ActiveOperationRegistry.getInstance();
        // A fresh random id keeps this unit apart from any other state in the shared instance.
        UUID unit = UUID.randomUUID();
        AtomicInteger changes = new AtomicInteger();
        registry.subscribe(unit, changes::incrementAndGet);

        assertNull(registry.find(unit));
        registry.updateLastValue(unit, "ts", new DocNode("ts", FieldType.NUMBER_INT, 41));
        registry.updateLastValue(unit, "ts", new DocNode("ts", FieldType.NUMBER_INT, 42));
        registry.markFinished(unit);

        assertTrue(registry.find(unit).isFinished());
        ResumePoint point = registry.getResumePoint(unit);
        // The point holds the field name as its value and the last recorded value, 42, as its
        // display text.
        assertEquals("ts", point.getValue());
        assertEquals("42", point.getDisplayValue());
        assertEquals(1, registry.getQueue(unit).size());
        // Three calls: one for each of the two updates and one for markFinished.
        assertEquals(3, changes.get());
        registry.unsubscribe(unit);
    }

    @Test
    void aFailedRunBlocksAndClearingForgetsThePoint() {
        ActiveOperationRegistry registry = ActiveOperationRegistry.getInstance();
        UUID unit = UUID.randomUUID();
        registry.setResumePoint(unit, new ResumePoint("ts", 7, true));
        registry.markFailed(unit);
        assertFalse(registry.find(unit).isFinished());

        registry.clearResumePoint(unit);
        assertNull(registry.getResumePoint(unit));

        // clearAll empties the whole shared registry, not just this unit.
        ActiveOperationRegistry.clearAll();
        assertNull(registry.find(unit));
    }
}
