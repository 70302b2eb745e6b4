/*
 * Checks the regular expressions that read the output lines of the dump and restore tools, and the
 * two line handlers that pass those lines on to a listener. Every sample line starts with a
 * timestamp and a tab, as PREFIX gives. Patterns are applied with find(), so they need not match
 * from the start of the line. Listener calls are recorded by a dynamic proxy that stores the name
 * of each method invoked on it.
 */
package app.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

/**
 * The dump and restore tools' output lines, as the program reads them for its progress and log.
 */
class ToolOutputPatternsTest {

    private static final String PREFIX = "2024-05-01T10:15:30.123+0000\t";

    @Test
    void dumpLinesGiveNamespaceAndCounts() {
        // Named groups split the namespace "shop.items" at the dot and take the count from the
        // parentheses.
        Matcher done = DumpOutputPatterns.doneDumpingPattern.matcher(PREFIX + "done dumping shop.items (12 documents)");
        assertTrue(done.find());
        assertEquals("shop", done.group("db"));
        assertEquals("items", done.group("collection"));
        assertEquals("12", done.group("numOfDocs"));

        // The counts are read from the "101/400" part after the namespace, not from the
        // percentage.
        Matcher progress = DumpOutputPatterns.progressPattern.matcher(PREFIX + "[######..................]  shop.items  101/400  (25.2%)");
        assertTrue(progress.find());
        assertEquals("101", progress.group("done"));
        assertEquals("400", progress.group("total"));

        assertTrue(DumpOutputPatterns.metadataPattern.matcher(PREFIX + "writing shop.items metadata to dump/shop/items.metadata.json").find());
        Matcher writing = DumpOutputPatterns.writingArchivePattern.matcher(PREFIX + "writing shop.items to dump/shop/items.bson");
        assertTrue(writing.find());
        assertEquals("dump/shop/items.bson", writing.group("path"));
        Matcher failed = DumpOutputPatterns.errorPattern.matcher(PREFIX + "Failed: connection refused");
        assertTrue(failed.find());
        assertEquals("connection refused", failed.group("error"));
    }

    @Test
    void dumpingUsersAndRolesIsLoggedAsInfo() {
        List<String> calls = new ArrayList<>();
        // The handler records the method name and returns null either way; the conditional only
        // turns the boolean from add into an expression. Null is a valid return only for listener
        // methods declared void.
        RestoreListener listener = (RestoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RestoreListener.class }, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        DumpTool.parseLine(PREFIX + "dumping users and roles for shop", listener);
        // Exactly one call, onInfo: the users-and-roles line must not be taken as progress or as
        // an error.
        assertEquals(List.of("onInfo"), calls);
    }

    @Test
    void restoreLinesAreClassified() {
        Matcher restoring = RestorePatterns.restoringPattern.matcher(PREFIX + "restoring shop.items from dump/shop/items.bson");
        assertTrue(restoring.find());
        assertEquals("dump/shop/items.bson", restoring.group("source"));

        Matcher summary = RestorePatterns.docsFailurePattern.matcher(PREFIX + "finished restoring shop.items (12 documents, 1 failure)");
        assertTrue(summary.find());
        assertEquals("12", summary.group("numOfDocs"));
        assertEquals("1", summary.group("numOfFailures"));

        assertTrue(RestorePatterns.flushPattern.matcher(PREFIX + "12 document(s) restored successfully. 1 document(s) failed to restore.").find());
        assertTrue(RestorePatterns.noIndexesPattern.matcher(PREFIX + "no indexes to restore").find());
        // A progress line is not an error line.
        assertFalse(RestorePatterns.errorPattern.matcher(PREFIX + "restoring shop.items from dump/shop/items.bson").find());
    }

    /** A failure summary is logged at its restore's closing line only, not again at a later restore's. */
    @Test
    void aRestoreFailureIsNotLoggedAgainByALaterRestore() {
        List<String> calls = new ArrayList<>();
        LogListener listener = (LogListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { LogListener.class }, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        // Only the first line, the closing summary of one collection with its failure count, may
        // log. The two flush lines that follow, one reporting 1 failure and one reporting 0, must
        // add no call.
        RestoreTool.processOutputLine(PREFIX + "finished restoring shop.items (12 documents, 1 failure)", listener);
        RestoreTool.processOutputLine(PREFIX + "11 document(s) restored successfully. 1 document(s) failed to restore.", listener);
        RestoreTool.processOutputLine(PREFIX + "12 document(s) restored successfully. 0 document(s) failed to restore.", listener);
        assertEquals(List.of("logDetail"), calls);
    }

    @Test
    void restoreProgressSizesConvertToBytes() {
        Matcher progress = RestorePatterns.progressPattern.matcher(PREFIX + "[####....................]  shop.items  1.5MB/20.0MB  (7.5%)");
        assertTrue(progress.find());
        // Sizes use 1024-based units: 1.5 × 1,048,576 = 1,572,864 and 20.0 × 1,048,576 =
        // 20,971,520. A "B" value is taken as it is.
        assertEquals(1572864L, RestorePatterns.toBytes(progress.group("done"), progress.group("doneUnit")));
        assertEquals(20971520L, RestorePatterns.toBytes(progress.group("total"), progress.group("totalUnit")));
        assertEquals(512L, RestorePatterns.toBytes("512", "B"));
    }
}
