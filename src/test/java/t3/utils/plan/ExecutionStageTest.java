/*
 * Parses explain output into ExecutionStage trees for the namespace shop.orders. It checks the
 * node type chosen for each stage name and the step list built for a FETCH. It also covers the
 * fallback to queryPlanner.winningPlan, self time per stage, and the -1 used for unknown values.
 */
package t3.utils.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.n.explain.CollectionScanNode;
import t3.utils.n.explain.DocumentScanNode;
import t3.utils.n.explain.FieldStageNode;
import t3.utils.plan.explain.snippets.DocumentScanSnippet;
import t3.utils.plan.explain.snippets.FilterSnippet;

class ExecutionStageTest {

    private static ExecutionStage parse(String json) {
        // The namespace in the context is what a FETCH node later shows as its display name.
        return ExecutionStage.parse(new ExplainContext(null, "shop.orders"), Document.parse(json));
    }

    @Test
    void stagesAreParsedWithFilterStepFirstAndLastStepMarked() {
        // FETCH maps to DocumentScanNode, and its inputStage COLLSCAN becomes a CollectionScanNode
        // child.
        final ExecutionStage fetch = parse("{stage: 'FETCH', filter: {a: 1}, inputStage: {stage: 'COLLSCAN'}}");
        assertInstanceOf(DocumentScanNode.class, fetch);
        assertInstanceOf(CollectionScanNode.class, fetch.getChildren().get(0));

        final List<?> steps = fetch.buildStageList();
        // The filter step comes before the scan step, and only the last step is marked default.
        assertInstanceOf(FilterSnippet.class, steps.get(0));
        assertInstanceOf(DocumentScanSnippet.class, steps.get(1));
        assertFalse(((PlanNode) steps.get(0)).isDefault());
        assertTrue(((PlanNode) steps.get(1)).isDefault());
    }

    @Test
    void replyFallsBackToPlannerPlanOrKeepsTheKey() {
        // With no top-level stage, the winning plan is parsed. Direction backward makes isForward
        // false, and with no execution stats nReturned stays at -1.
        final ExecutionStage planned = parse("{queryPlanner: {winningPlan: {stage: 'COLLSCAN', direction: 'backward'}}}");
        assertFalse(((CollectionScanNode) planned).isForward());
        assertEquals(-1, planned.getNReturned());

        // An unrecognised key becomes a FieldStageNode labelled with the key itself.
        final ExecutionStage unknown = parse("{$match: {a: 1}}");
        assertInstanceOf(FieldStageNode.class, unknown);
        assertEquals("$match", unknown.getLabel());
    }

    @Test
    void selfTimeSubtractsSlowestInputAndIsNeverNegative() {
        // Self time is the stage's estimate minus its slowest input: 120 - max(30, 80) = 40.
        assertEquals(40, parse("{stage: 'OR', executionTimeMillisEstimate: 120, inputStages: ["
                + "{stage: 'IXSCAN', executionTimeMillisEstimate: 30}, {stage: 'IXSCAN', executionTimeMillisEstimate: 80}]}")
                .getSelfExecutionTime());
        // Here 5 - 9 would give -4, which is clamped to 0.
        assertEquals(0, parse("{stage: 'LIMIT', executionTimeMillisEstimate: 5, inputStage: {stage: 'SKIP', executionTimeMillisEstimate: 9}}")
                .getSelfExecutionTime());
        // With no estimate at all, self time is -1.
        assertEquals(-1, parse("{stage: 'LIMIT'}").getSelfExecutionTime());
    }

    @Test
    void byteEstimatesAreUnknownWithoutStatistics() {
        final DocumentScanNode fetch = (DocumentScanNode) parse("{stage: 'FETCH', docsExamined: 10}");
        assertEquals("shop.orders", fetch.getDisplayName());
        // getNeedYield returns the 10 given as docsExamined.
        assertEquals(10, fetch.getNeedYield());
        // Without collection statistics the byte estimate stays at -1.
        assertEquals(-1, fetch.getEstimatedBytes());
    }
}
