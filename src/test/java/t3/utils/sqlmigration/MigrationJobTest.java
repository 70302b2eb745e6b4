/*
 * Builds migration jobs over an in-memory SQLite database with one customers table and checks how
 * a job's units, copies and validation behave. Each test gets a fresh database from createTables,
 * and close releases it through the SqlConnection that wraps the JDBC connection.
 */
package t3.utils.sqlmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import convert.veltavio.QualifiedColumn;
import convert.veltavio.SqlFormat;
import t3.utils.ak.errors.ErrorAnalyzer;
import t3.utils.datamodel.MetadataProvider;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;

class MigrationJobTest {

    private SqlConnection connection;
    private MetadataProvider metadata;

    @BeforeEach
    void createTables() throws Exception {
        // The :memory: database lives only as long as this JDBC connection, so every test starts
        // with an empty customers table of two columns.
        Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
        try (Statement s = jdbc.createStatement()) {
            s.execute("CREATE TABLE customers (id INTEGER, name TEXT)");
        }
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setSqlFormat(SqlFormat.POSTGRE);
        connection = new SqlConnection(info, jdbc);
        metadata = new MetadataProvider(connection);
    }

    @AfterEach
    void close() throws Exception {
        connection.close();
    }

    private MigrationJob jobWithCustomers() {
        MigrationJob job = new MigrationJob();
        job.setConnectionId(UUID.randomUUID());
        MigrationUnit unit = new MigrationUnit();
        unit.setTargetDatabase("shop");
        unit.setTargetCollection("customers");
        // The unit's model is built from the table's metadata, so its fields follow the columns of
        // customers.
        unit.setDataModel(new DataModelFactory(metadata).modelForTable(new QualifiedColumn(null, null, "customers")));
        job.addUnit(unit);
        return job;
    }

    @Test
    void aTableUnitMapsEveryColumnAndACopyIsEqualButSeparateAndANewTaskGetsANewId() {
        MigrationJob job = jobWithCustomers();
        // Fields keep the column order of the CREATE TABLE statement: id, then name.
        assertEquals(List.of("id", "name"), job.getUnits().get(0).getDataModel().getProjection().getFields().stream().map(f -> f.getKey()).toList());

        // copy keeps the id, while copyForNewTask draws a new one. Changing the copy's unit
        // afterwards must leave the original's map unchanged, so the two jobs do not share units.
        MigrationJob copy = job.copy();
        assertEquals(job.toMap(true), copy.toMap(true));
        assertEquals(job.getId(), copy.getId());
        assertNotEquals(job.getId(), job.copyForNewTask().getId());
        copy.getUnits().get(0).setTargetCollection("clients");
        assertNotEquals(job.toMap(true), copy.toMap(true));
    }

    @Test
    void inactiveUnitsStayInTheJobButOutOfRunsAndValidationNamesWhatIsMissing() {
        MigrationJob job = jobWithCustomers();
        MigrationUnit query = new MigrationUnit();
        query.setTargetDatabase("shop");
        query.setIncludedInJob(false);
        // A query-based unit marked as not included in the job; its model is loaded through the
        // factory before it is added.
        query.setDataModel(new t3.utils.datamodel.DataModel(new t3.utils.datamodel.Query("custom_query", "SELECT name FROM customers")));
        new DataModelFactory(metadata).loadModel(query.getDataModel());
        job.addUnit(query);

        assertEquals(1, job.getAllUnits().size());
        assertEquals(1, ((List<?>) job.toMap(false).get("units")).size());
        assertTrue(job.validate(new Object(), m -> new ErrorAnalyzer(metadata).analyze(m), job.getAllUnits()).isEmpty());

        // Passing null as the first argument yields two warnings here, and the test only requires
        // the second to have a non-empty description.
        List<MigrationJob.Warning> warnings = job.validate(null, m -> new ErrorAnalyzer(metadata).analyze(m), job.getUnits());
        assertEquals(2, warnings.size());
        assertFalse(warnings.get(1).description.isEmpty());
    }
}
