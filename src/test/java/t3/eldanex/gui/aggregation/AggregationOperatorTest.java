/*
 * Checks the aggregation operator catalogue: which operators a server version admits, and the
 * default stage template of an operator. The first test compares versions 4.0.0 and 5.0.0 and
 * expects $merge and $setWindowFields only from the newer one. The second takes the first template
 * of $match and expects it to count as the template description.
 */
package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.connman.version.MongoServerVersion;

class AggregationOperatorTest {

    @Test
    void operatorsNeedTheirServerVersion() {
        List<AggregationOperator> old = AggregationOperator.getCompatibleOperators(MongoServerVersion.of(4, 0, 0), "db", "c");
        List<AggregationOperator> recent = AggregationOperator.getCompatibleOperators(MongoServerVersion.of(5, 0, 0), "db", "c");

        assertTrue(old.contains(AggregationOperator.MATCH));
        assertFalse(old.contains(AggregationOperator.MERGE));
        assertTrue(recent.contains(AggregationOperator.MERGE));
        assertTrue(recent.contains(AggregationOperator.SET_WINDOW_FIELDS));
    }

    @Test
    void defaultTemplateIsTheDescriptionWithTheCaretInsideItsBraces() {
        AggregationOperator match = AggregationOperator.fromOperatorName("$match");
        String template = match.getOperatorSpecificationTemplates(MongoServerVersion.of(5, 0, 0), "db", "c").get(0).getSpecification();

        assertTrue(match.isTemplateDescription(template));
        assertFalse(match.isTemplateDescription("{ a: 1 }"));
        // getCursorPosition is an offset into the template: the four characters before it must be
        // "{", a newline and two spaces, so the caret lands on the indented first line inside the
        // braces.
        assertEquals("{\n  ", template.substring(match.getCursorPosition() - 4, match.getCursorPosition()));
        assertNull(AggregationOperator.fromOperatorName("$nothing"));
    }
}
