/*
 * Checks that fromString accepts a label such as "Merge", an upper-case constant name, or toString
 * output, and returns null for an unknown word.
 */
package t3.utils.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class OutputActionTest {

    @Test
    void savedActionIsReadByLabelOrName() {
        assertEquals(OutputAction.MERGE, OutputAction.fromString("Merge"));
        assertEquals(OutputAction.REDUCE, OutputAction.fromString("REDUCE"));
        assertEquals(OutputAction.INLINE, OutputAction.fromString(OutputAction.INLINE.toString()));
        assertNull(OutputAction.fromString("append"));
    }
}
