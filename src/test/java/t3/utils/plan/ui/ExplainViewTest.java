/*
 * Tests the text rendering of an explain plan, both the box-and-arrow drawing and the lookup of
 * the stage under the pointer, and also tests how text arrows are laid out. Each plan test parses
 * a JSON explain reply, turns it into an ExplainResult and passes it to an ExplainController built
 * without a shell. That controller draws into a TextStageWidget whose text the assertions search.
 * The hover test maps a character column and row of that text back to a stage through the
 * controller's stage group and renderer.
 */
package t3.utils.plan.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.RootNode;
import t3.eldanex.gui.profiler.util.ProfilerQueries;
import t3.utils.n.ascii.nodes.ArrowPath;
import t3.utils.plan.ExplainResult;
import t3.utils.stream.CommandBuilder;

/**
 * Visual explain: an explain reply drawn as boxes and arrows, and the hover lookup over it.
 */
class ExplainViewTest {

    /**
     * A FETCH stage over an IXSCAN input on index a_1 in shop.orders, three documents at every
     * stage, with time estimates of 4 and 1 ms.
     */
    private static final String REPLY = "{queryPlanner: {namespace: 'shop.orders'},"
            + " executionStats: {executionStages: {stage: 'FETCH', nReturned: 3, executionTimeMillisEstimate: 4,"
            + " docsExamined: 3, inputStage: {stage: 'IXSCAN', indexName: 'a_1', keysExamined: 3, nReturned: 3,"
            + " executionTimeMillisEstimate: 1}}}, ok: 1}";

    /**
     * The controller has no shell, so getStageWidget returns a TextStageWidget, which the tests
     * cast to read the drawing as text.
     */
    private static ExplainController show(String reply) {
        final ExplainController controller = new ExplainController();
        controller.showPlan(ExplainResult.fromResponse(Document.parse(reply), null));
        return controller;
    }

    @Test
    void drawsPlanAndFindsNodeUnderPointer() {
        final ExplainController controller = show(REPLY);
        final String text = ((TextStageWidget) controller.getStageWidget()).getText();
        assertTrue(text.contains("Result"), text);
        assertTrue(text.contains("Fetch"), text);
        assertTrue(text.contains("shop.orders.a_1"), text);
        assertTrue(text.contains("3 ms"), text); // 4 ms of the fetch less 1 ms of its input
        assertTrue(text.contains("\u25c4"), text);

        // Finds the first text row that mentions the fetch stage, so the lookup below uses real
        // drawn coordinates rather than fixed ones.
        final String[] lines = text.split("\n");
        int row = 0;
        while (!lines[row].contains("Fetch")) {
            row++;
        }
        // Column and row are the position of the first letter of "Fetch" in the text, and the
        // stage found there must carry the fetch's explanation.
        final UiStage node = controller.getStageGroup().findStageAt(controller.getRenderer(),
                lines[row].indexOf("Fetch"), row);
        assertNotNull(node);
        assertEquals("Fetch", ((ExplainMessage) node.getOutput()).getTitle());
    }

    @Test
    void aggregationStagesAreDrawnEachFedByTheOneBefore() {
        // An aggregation reply holds a $cursor stage with its own collection-scan plan, followed
        // by a $group stage, and both must appear in the drawing along with the namespace taken
        // from the cursor's planner.
        final String text = ((TextStageWidget) show("{explainVersion: '1', stages: [{$cursor: {queryPlanner:"
                + " {namespace: 'shop.orders'}, executionStats: {executionStages: {stage: 'COLLSCAN', nReturned: 5,"
                + " docsExamined: 5}}}}, {$group: {_id: '$item'}, nReturned: 2}], ok: 1}").getStageWidget()).getText();
        assertTrue(text.contains("group") && text.contains("scan"), text);
        assertTrue(text.contains("shop.orders"), text);
    }

    @Test
    void recordedQueryOfTheProfilerIsTitledResult() {
        // Builds a profiler entry for a recorded query, which ProfilerQueries turns into an
        // explain document for database "shop", so that the same view can draw it.
        final RootNode entry = CommandBuilder.toRootNode(Document.parse("{op: 'query', ns: 'shop.orders', millis: 6,"
                + " nreturned: 2, execStats: {stage: 'COLLSCAN', nReturned: 2, docsExamined: 7}}"));
        final ExplainController controller = new ExplainController();
        controller.showPlan(ExplainResult.fromResponse(ProfilerQueries.explainDocument("shop", entry), null));
        final String text = ((TextStageWidget) controller.getStageWidget()).getText();
        assertTrue(text.contains("Result") && !text.contains("Failure"), text);
    }

    @Test
    void failedReplyIsTitledFailure() {
        // A reply with ok 0 must give a drawing whose first line, or some later line, starts with
        // the failure title.
        final String text = ((TextStageWidget) show("{ok: 0, errmsg: 'no such command'}").getStageWidget()).getText();
        assertTrue(text.startsWith("Failure") || text.contains("\nFailure"), text);
    }

    @Test
    void asciiArrowsTakeOnlyStraightSegments() {
        // A text arrow accepts only a single horizontal or vertical segment, so it rejects a lone
        // point and also the diagonal from (0,0) to (2,3).
        final ArrowPath arrow = new ArrowPath(null);
        assertThrows(IllegalArgumentException.class, () -> arrow.layoutPoints(new IntPair(0, 0)));
        assertThrows(IllegalArgumentException.class, () -> arrow.layoutPoints(new IntPair(0, 0), new IntPair(2, 3)));
        final ArrowPath straight = new ArrowPath(null);
        straight.layoutPoints(new IntPair(16, 1), new IntPair(8, 1));
        // From (16,1) to (8,1) the arrow starts at the smaller column, 8, and covers both end
        // cells, so its width is 16 - 8 + 1 = 9.
        assertEquals(8, straight.getX());
        assertEquals(9, straight.getWidth());
    }
}
