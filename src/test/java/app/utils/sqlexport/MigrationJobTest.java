/*
 * Tests MigrationJob's persistence, its setting notifications and its validation. A job is saved
 * with toMap and rebuilt with fromMap, and listeners record which ExportOption each setter
 * reports. validate is called with and without a source connection to see which problem titles
 * come back and in what order.
 */
package app.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import convert.veltavio.SqlFormat;

class MigrationJobTest {

    @Test
    void savedJobRestoresUnitsAndSettings() {
        MigrationJob job = new MigrationJob();
        job.setOutputDirectory("/tmp/migration");
        job.setTargetFormat(SqlFormat.POSTGRE);
        ExportUnit orders = ExportUnit.create(job, "shop", "orders");
        job.addUnit(orders);
        job.addUnit(ExportUnit.create(job, "shop", "customers"));
        // Unchecking orders survives the save. In the copy, getAllUnits lists only customers,
        // while getUnits still starts with orders.
        orders.setChecked(false);

        MigrationJob copy = MigrationJob.fromMap(job.toMap());

        assertEquals(job.toMap(), copy.toMap());
        assertEquals(SqlFormat.POSTGRE, copy.getFormat());
        assertEquals(List.of("customers"),
                copy.getAllUnits().stream().map(ExportUnit::getCollection).collect(Collectors.toList()));
        // The target file name joins database and collection, e.g. shop and orders give
        // shop_orders.sql.
        assertEquals("shop_orders.sql", copy.getUnits().get(0).getTargetFilePath());
    }

    @Test
    void settingChangesAreToldToListeners() {
        MigrationJob job = new MigrationJob();
        List<ExportOption> seen = new ArrayList<>();
        job.addSettingListener(seen::add);

        job.setExportToServer(true);
        job.setIncremental(true);
        job.setTargetDirectory("/tmp/out");
        job.applyTargetDirectory();

        assertEquals(List.of(ExportOption.ExportToServer, ExportOption.IncrementalOptions, ExportOption.TargetDirectoryPath), seen);
        // Turning on server export is expected to turn on auto-connect as well, and alternate
        // names stay off.
        assertTrue(job.isAutoConnect());
        assertFalse(job.usesAlternateNames());
    }

    @Test
    void validateNamesWhatIsMissing() {
        MigrationJob job = new MigrationJob();
        // A pending directory that can't be used, such as ::bad, counts as no target directory.
        job.setPendingTargetDirectory("::bad");

        // No units, a null source connection and a bad directory give three problems, in this
        // order.
        List<String> titles = job.validate(null, job.getAllUnits()).stream()
                .map(message -> message.title).collect(Collectors.toList());
        assertEquals(List.of("Nothing to export", "No source connection", "No target directory"), titles);

        // Exporting to a server replaces the directory check with a target-connection check, and
        // any non-null object passes as the source connection here.
        job.setExportToServer(true);
        titles = job.validate(new Object(), List.of(ExportUnit.create(job, "db", "c"))).stream()
                .map(message -> message.title).collect(Collectors.toList());
        assertEquals(List.of("No target connection"), titles);
    }
}
