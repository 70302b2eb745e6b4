/*
 * Builds export jobs from plain and incremental units, and checks which features a job needs and
 * whether a task holding it passes the licence check for evaluation. It then checks that a task
 * saved to a map comes back with the same unit id and format.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.utils.Feature;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportScope;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.ExportContext;

/**
 * A scheduled export needs the licensed features of its units: an incremental unit needs
 * incremental execution, which the free edition lacks.
 */
class ExportTaskTest {

    @Test
    void incrementalUnitNeedsItsLicensedFeature() {
        // Each unit gets its own random connection id; the units also differ in collection.
        ExportContext plain = ExportContext.create(ExportFormat.JSON, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        ExportContext incremental = ExportContext.create(ExportFormat.JSON, new CollectionItem(UUID.randomUUID(), "shop", "users"));
        // Only this flag sets the second unit apart in kind.
        incremental.setIncremental(true);

        // The scope comes from an empty map in both jobs, so the two tasks differ only in their
        // units.
        ExportTask plainTask = ExportTask.create("plain", new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(plain)));
        ExportJob job = new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(plain, incremental));
        ExportTask incrementalTask = ExportTask.create("incremental", job);

        // For the job holding both units, the set of needed features is exactly Feature.PYLO.
        assertEquals(Set.of(Feature.PYLO), job.getTargetKeys());
        assertTrue(plainTask.isLicensedForEvaluation());
        // With no licence set up here, the task whose job needs PYLO is refused while the plain
        // one passes.
        assertFalse(incrementalTask.isLicensedForEvaluation());
    }

    @Test
    void savedTaskComesBackWithItsUnits() {
        ExportContext unit = ExportContext.create(ExportFormat.CSV, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        ExportTask task = ExportTask.create("export", new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(unit)));

        // With a single CSV unit, the reloaded task shows directly whether its id or its format
        // was lost.
        ExportTask reloaded = ExportTask.fromMap(task.toMap());

        assertEquals(1, reloaded.getExportJob().getExportUnits().size());
        assertEquals(unit.getId(), reloaded.getExportJob().getExportUnits().get(0).getId());
        assertEquals(ExportFormat.CSV, reloaded.getExportJob().getExportUnits().get(0).getFormat());
    }
}
