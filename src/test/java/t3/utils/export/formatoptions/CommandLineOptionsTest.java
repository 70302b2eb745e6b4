/*
 * Builds mongorestore option lists and checks what isWithoutDb, isDbOnly, getDb and getCollection
 * report as options are added. It then checks that toMap and fromMap give back an equal object.
 */
package t3.utils.export.formatoptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.CommandLineOption;

/**
 * The mongorestore options a BSON import unit carries: what they restore and how they are saved.
 */
class CommandLineOptionsTest {

    @Test
    void dbAloneRestoresADatabaseAndCollectionNarrowsIt() {
        CommandLineOptions options = new CommandLineOptions(List.of(new CommandLineOption("--gzip")));
        // Only --gzip is present, with no --db, so the options target no database.
        assertTrue(options.isWithoutDb());

        options.addOption(new CommandLineOption("--db", "shop"));
        // --db without --collection means a whole database is restored.
        assertTrue(options.isDbOnly());

        options.addOption(new CommandLineOption("--collection", "users"));
        // A second --db is added after --collection; getDb must still return the first value,
        // "shop".
        options.addOption(new CommandLineOption("--db", "other"));
        assertFalse(options.isDbOnly());
        assertEquals("shop", options.getDb());
        assertEquals("users", options.getCollection());
    }

    @Test
    void savedOptionsComeBackEqual() {
        CommandLineOptions options = new CommandLineOptions(
                List.of(new CommandLineOption("--db", "shop"), new CommandLineOption("--stopOnError")));

        CommandLineOptions reloaded = CommandLineOptions.fromMap(options.toMap());

        // The reloaded options must equal the original, and the valueless --stopOnError must still
        // be reported as set.
        assertEquals(options, reloaded);
        assertTrue(reloaded.isStopOnError());
    }
}
