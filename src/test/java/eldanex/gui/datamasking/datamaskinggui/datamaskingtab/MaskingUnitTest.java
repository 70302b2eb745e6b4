/*
 * Checks that a MaskingUnit written by toMap and read back by fromMap keeps its id, collections
 * and enabled flag, and hands the source and target connection ids to the job passed to fromMap.
 * It also checks what the map of a freshly created unit holds before any target is set.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MaskingUnitTest {

    @Test
    void savedUnitIsReadBackWithItsCollectionsAndConnections() {
        UUID source = UUID.randomUUID();
        UUID target = UUID.randomUUID();
        // The job carries the source connection id and no target id, so the target id asserted
        // later can only come from the MaskingCollection given to setTarget.
        MaskingUnit configs = MaskingUnit.create(new MaskingJob(source, null), "shop", "customers");
        configs.setTarget(new MaskingCollection("shop", "customers_masked", target));
        configs.setEnabled(false);

        MaskingJob restoredInfo = new MaskingJob();
        // fromMap gets an empty job, so the two connection ids asserted next can only have
        // travelled through the map that toMap wrote.
        MaskingUnit restored = MaskingUnit.fromMap(restoredInfo, configs.toMap());

        assertEquals(configs.getId(), restored.getId());
        assertEquals(source, restoredInfo.getSourceConnectionId());
        assertEquals(target, restoredInfo.getTargetConnectionId());
        assertEquals("shop.customers", restored.getSourceCollection().getDisplayName());
        assertEquals("customers_masked", restored.getTargetCollection().getName());
        assertEquals(target, restored.getTargetCollection().getConnectionId());
        assertFalse(restored.isEnabled());
    }

    @Test
    void newUnitWritesBackToItsSourceUntilATargetIsSet() {
        MaskingUnit configs = MaskingUnit.create(new MaskingJob(), "shop", "orders");
        // The job here has no source connection, which is why the map's source connection id is
        // expected to be null.
        Map map = configs.toMap();

        // With no setTarget call, the target collection written is the source collection's own
        // name, and no masked collection is written.
        assertEquals("orders", map.get("targetCollection"));
        assertNull(map.get("sourceConnectionId"));
        assertNull(map.get("maskedCollection"));
        assertEquals("shop.orders", configs.getDisplayName());
    }
}
