/*
 * Checks the two validators nested in MapReduceEditor, which answer null to accept a text and a
 * message string to reject it: one decides whether a text is a JavaScript function, and the other
 * whether it parses as a document.
 */
package t3.eldanex.gui.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The checks the option tabs run before a map-reduce job is submitted.
 */
class MapReduceValidatorsTest {

    @Test
    void functionsMustBeJavaScriptFunctions() {
        MapReduceEditor.FunctionValidator validator = new MapReduceEditor.FunctionValidator();

        assertNull(validator.validateMap("function() { emit(this.item, this.qty); }"));
        assertNull(validator.validateReduce("function reduce(key, values) {\n  return Array.sum(values);\n}"));
        // A text of only blanks is rejected with this exact message, not passed as an absent
        // function.
        assertEquals("The finalize function is empty", validator.validateFinalize("  "));
        // A bare call statement that is not wrapped in a function is rejected; only the fact of a
        // message is asserted, not its wording.
        assertNotNull(validator.validateMap("emit(this.item, 1)"));
    }

    @Test
    void documentsMustParse() {
        MapReduceEditor.JsonValidator validator = new MapReduceEditor.JsonValidator();

        // Keys are unquoted and a value holds the $gt operator, so the validator must accept
        // relaxed, shell-style documents rather than strict JSON.
        assertNull(validator.validate("{ qty: { $gt: 2 } }"));
        // A document cut off after a key fails to parse and yields a message.
        assertNotNull(validator.validate("{ qty: "));
    }
}
