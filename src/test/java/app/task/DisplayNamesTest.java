/*
 * Exercises the saved-task store against a temporary data directory. It covers creating folders,
 * saving tasks into them, finding a task by id or name, naming a running job after its task,
 * expanding a selection into tasks, removing a folder with its content, and reading tasks back
 * from their maps. The store is a singleton shared by these tests, so each test makes its own
 * folder to keep its assertions apart from tasks saved elsewhere. One test builds a separate store
 * through the private constructor to read a hand-written tasks.xml.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.thoughtworks.xstream.XStream;

import app.utils.sqlexport.MigrationJob;
import t3.eldanex.gui.reschema.ReschemaJob;
import t3.tasks.MigrationFromSqlTask;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.TableDataset;
import t3.utils.sqlmigration.MigrationUnit;

/**
 * The saved tasks: folders, finding a task and the name a running job is shown under.
 */
class DisplayNamesTest {

    @TempDir
    static Path dataDir;

    @BeforeAll
    static void useTemporaryDataDirectory() {
        // Set before any test calls DisplayNames.getInstance, so the store writes tasks.xml into
        // this directory.
        System.setProperty("app.dataDir", dataDir.toString());
    }

    @Test
    void savedTaskIsFoundByIdAndNamesItsRunningJob() throws Exception {
        DisplayNames store = DisplayNames.getInstance();
        TaskFolder folder = store.createFolder(null, "Nightly");
        ReschemaJob job = new ReschemaJob();
        ReschemaTask task = new ReschemaTask("Split customer addresses", job);
        task.setFolderId(folder.getId());
        store.save(task);

        // Lookup takes an id or a name, with null for the other; both return the very instance
        // that was saved.
        assertSame(task, store.findTask(task.getId(), null));
        assertSame(task, store.findTask(null, "Split customer addresses"));
        assertEquals("Split customer addresses", store.getName(job.getId()));
        // A job that no saved task holds gets the placeholder name.
        assertEquals("Unsaved Task", store.getName(new ReschemaJob().getId()));
        assertEquals(List.of(task), store.getChildren(folder.getId()));
        // Selecting only the folder yields the task inside it.
        assertEquals(List.of(task), store.expandSelection(List.of(folder)));
        // save writes through to tasks.xml at once.
        assertTrue(Files.readString(dataDir.resolve("tasks.xml")).contains("Split customer addresses"));
    }

    @Test
    void savedMigrationToSqlTaskIsReadBack() {
        MigrationToSqlTask task = MigrationToSqlTask.create("To SQL", new MigrationJob());

        // read rebuilds a task from the map that toMap gives, without going through the store.
        AbstractTask read = DisplayNames.read(task.toMap());

        assertInstanceOf(MigrationToSqlTask.class, read);
        assertEquals("To SQL", read.getName());
        // The job is matched by its id.
        assertEquals(task.getJob().getId(), ((MigrationToSqlTask) read).getJob().getId());
    }

    /**
     * A saved SQL to MongoDB migration is read back with its units (its type was not read, so the
     * task was gone from the task list at the next start).
     */
    @Test
    void savedMigrationFromSqlTaskIsReadBack() {
        // The fully qualified name keeps this MigrationJob apart from the imported
        // app.utils.sqlexport one.
        t3.utils.sqlmigration.MigrationJob job = new t3.utils.sqlmigration.MigrationJob();
        MigrationUnit unit = new MigrationUnit();
        unit.setTargetCollection("customers");
        unit.setDataModel(new DataModel(new TableDataset("customers", null, "customers", "customers")));
        job.addUnit(unit);
        AbstractTask task = new MigrationFromSqlTask("From SQL", job);

        AbstractTask read = DisplayNames.read(task.toMap());

        // The jobs are compared through toMap(true), so the unit's target collection and data
        // model must both survive the round trip.
        assertEquals(job.toMap(true), assertInstanceOf(MigrationFromSqlTask.class, read).getMigrationJob().toMap(true));
    }

    /** A task selected together with its folder is expanded once, so it runs once (it ran twice). */
    @Test
    void aTaskSelectedWithItsFolderIsExpandedOnce() throws Exception {
        DisplayNames store = DisplayNames.getInstance();
        TaskFolder folder = store.createFolder(null, "Weekly");
        ReschemaTask task = new ReschemaTask("Merge names", new ReschemaJob());
        task.setFolderId(folder.getId());
        store.save(task);

        // Both the task and its folder are selected, yet the result lists the task once.
        assertEquals(List.of(task), store.expandSelection(List.of(task, folder)));
    }

    /**
     * A tasks.xml that names a type the saved tasks never hold is refused instead of being read
     * into that type.
     */
    @Test
    void savedTasksNamingATypeTheyNeverHoldAreNotRead(@TempDir Path otherDataDir) throws Exception {
        TaskFolder folder = new TaskFolder("Nightly");
        Map map = folder.toMap();
        // MutableBoolean is a type the saved tasks never hold, and its presence must keep the
        // whole file from being read.
        map.put("note", new MutableBoolean(true));
        Files.writeString(otherDataDir.resolve("tasks.xml"), new XStream().toXML(new ArrayList<>(List.of(map))));
        // The private constructor gives a fresh store, since getInstance would return the one
        // already bound to dataDir.
        Constructor<DisplayNames> create = DisplayNames.class.getDeclaredConstructor();
        create.setAccessible(true);
        System.setProperty("app.dataDir", otherDataDir.toString());
        try {
            // The folder written in the file is not found, so nothing from the file was loaded.
            assertNull(create.newInstance().findTask(folder.getId(), null));
        } finally {
            // Restored in finally so that later tests calling getInstance keep the shared
            // temporary directory.
            System.setProperty("app.dataDir", dataDir.toString());
        }
    }

    @Test
    void removingAFolderRemovesWhatItHolds() throws Exception {
        DisplayNames store = DisplayNames.getInstance();
        TaskFolder folder = store.createFolder(null, "Old");
        TaskFolder inner = store.createFolder(folder.getId(), "Older");
        ReschemaTask task = new ReschemaTask("Obsolete", new ReschemaJob());
        task.setFolderId(inner.getId());
        store.save(task);

        store.remove(folder);

        // The inner folder is gone along with its outer folder.
        assertNull(store.findTask(inner.getId(), null));
        // The task in the inner folder is gone too, so removal reaches more than one level down.
        assertNull(store.findTask(task.getId(), null));
    }
}
