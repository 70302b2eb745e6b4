/*
 * Builds a DocumentComparator over a config in which both sides name db.c with no connection,
 * compares single document pairs, and checks both the status written into a ComparisonState and
 * the match mode of each field in the returned DiffResult. Every state starts as DIFFERING, so an
 * IDENTICAL status can only come from the comparator changing it. The tests cover field-level
 * marks, ignored fields, strict versus lenient number types, and a missing target document.
 */
package app.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.diff.view.DiffResult;
import app.utils.document.DiffStatus;
import t3.diff.result.state.ComparisonState;
import t3.diff.result.view.DocumentPair;

/**
 * The history compare view's page comparison: the pair of a history document and a live one is
 * marked field by field, and the state gets the broad status.
 */
class DocumentComparatorTest {

    private static final CollectionConfig SOURCE = new CollectionConfig(null, "db", "c", "{}", "{}");
    private static final CollectionConfig TARGET = new CollectionConfig(null, "db", "c", "{}", "{}");

    /**
     * Only the ignored fields and the flag letting numbers of different types compare equal vary
     * between tests; every other argument is fixed.
     */
    private static ComparisonConfig config(FieldMatcherList ignored, boolean numbersEqual) {
        return new ComparisonConfig(SOURCE, TARGET, true, null, CompareMode.ALL_FIELDS, null, ignored, 1000,
                numbersEqual, false, 0);
    }

    private static DiffResult compare(ComparisonConfig config, Document source, Document target, ComparisonState state) {
        // The ignored fields are passed both inside the config and as a separate argument to
        // compare.
        return new DocumentComparator(config).compare(new DocumentPair(source, target), state, config.getIgnoredFields());
    }

    /**
     * Starting as DIFFERING lets a test see whether the comparator set IDENTICAL on its own.
     */
    private static ComparisonState state() {
        return new ComparisonState(DiffStatus.DIFFERING, SOURCE, TARGET, 1, 1);
    }

    @Test
    void marksTheFieldsOfAMatchedPair() {
        ComparisonState same = state();
        compare(config(null, false), new Document("_id", 1).append("a", "x"), new Document("_id", 1).append("a", "x"), same);
        assertEquals(DiffStatus.IDENTICAL, same.getStatus());

        ComparisonState differing = state();
        // Field a differs (x against y) and b exists only in the source, so each side gets its own
        // mark for a and b is source-only.
        DiffResult result = compare(config(null, false), new Document("_id", 1).append("a", "x").append("b", 2),
                new Document("_id", 1).append("a", "y"), differing);
        assertEquals(DiffStatus.DIFFERING, differing.getStatus());
        assertEquals(DiffStatus.DIFFERING_SOURCE_SIDE, result.getSource().findChild("a").getMatchMode());
        assertEquals(DiffStatus.DIFFERING_TARGET_SIDE, result.getTarget().findChild("a").getMatchMode());
        assertEquals(DiffStatus.SOURCE_ONLY_SOURCE_SIDE, result.getSource().findChild("b").getMatchMode());
        // _id is equal on both sides, so that field alone is IDENTICAL even though the document as
        // a whole differs.
        assertEquals(DiffStatus.IDENTICAL, result.getSource().findChild("_id").getMatchMode());
    }

    @Test
    void ignoredFieldsAndNumberTypesFollowTheSettings() {
        FieldMatcherList ignored = new FieldMatcherList();
        // With b ignored, values 1 and 2 no longer count, and the pair is identical.
        ignored.addField(new FieldMatcher("b", MatchType.N_A));
        ComparisonState ignoring = state();
        compare(config(ignored, false), new Document("_id", 1).append("b", 1), new Document("_id", 1).append("b", 2), ignoring);
        assertEquals(DiffStatus.IDENTICAL, ignoring.getStatus());

        ComparisonState strict = state();
        // An Integer 1 against a Long 1 differs when the number flag is false and is identical
        // when it is true.
        compare(config(null, false), new Document("_id", 1).append("n", 1), new Document("_id", 1).append("n", 1L), strict);
        assertEquals(DiffStatus.DIFFERING, strict.getStatus());
        ComparisonState lenient = state();
        compare(config(null, true), new Document("_id", 1).append("n", 1), new Document("_id", 1).append("n", 1L), lenient);
        assertEquals(DiffStatus.IDENTICAL, lenient.getStatus());
    }

    @Test
    void aDocumentGoneFromTheCollectionIsSourceOnly() {
        ComparisonState gone = state();
        // A null target stands for a document no longer in the collection: the state becomes
        // SOURCE_ONLY and the target side has no keyed child.
        DiffResult result = compare(config(null, false), new Document("_id", 1).append("a", "x"), null, gone);
        assertEquals(DiffStatus.SOURCE_ONLY, gone.getStatus());
        assertEquals(DiffStatus.SOURCE_ONLY_SOURCE_SIDE, result.getSource().getMatchMode());
        assertNull(result.getTarget().getKeyedChild());
    }
}
