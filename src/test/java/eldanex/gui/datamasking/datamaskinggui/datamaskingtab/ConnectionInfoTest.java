/*
 * Builds a job with one unit whose config has one masked string field, passing the same id for
 * both of the job's connections. It checks that saving through toMap and fromMap keeps the
 * connection id, the unit's id and its single rule, while duplicate gives the unit a new id.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;

/**
 * A data masking job as its task saves it: its connections, its units and their masks.
 */
class ConnectionInfoTest {

    @Test
    void savedAndDuplicatedJobsKeepTheirUnitsAndMasks() {
        UUID connection = UUID.randomUUID();
        MaskingJob job = new MaskingJob(connection, connection);
        ObjectSchema fields = ObjectSchema.create();
        SchemaField root = new SchemaField(null, "customers", fields);
        fields.getFields().add(new SchemaField(root, "email", ScalarSchemaType.stringType));
        MaskingConfig config = new MaskingConfig(root);
        // With one string field under the root, applyMasking yields exactly one rule, which the
        // restored config must still hold.
        config.applyMasking();
        MaskingUnit unit = MaskingUnit.create(job, "shop", "customers");
        unit.setConfig(config);
        job.getUnits().add(unit);

        MaskingJob restored = MaskingJob.fromMap(job.toMap());
        MaskingJob copy = job.duplicate();

        assertEquals(connection, restored.getConnectionId());
        assertEquals(unit.getId(), restored.getUnits().get(0).getId());
        assertEquals(1, restored.getUnits().get(0).getConfig().getRules().size());
        assertNotEquals(unit.getId(), copy.getUnits().get(0).getId());
        // No target was set on the unit, yet the copy's details name shop.customers on both sides
        // of the arrow.
        assertEquals("shop.customers -> shop.customers", copy.getDetails());
    }
}
