package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A group's include box shows its children's common state, or MIDDLE when they differ.
 */
class TriStateTest {

    @Test
    void combinedStatesAgreeOrBecomeMiddle() {
        assertEquals(TriState.TRUE, TriState.and(TriState.TRUE, null));
        assertEquals(TriState.FALSE, TriState.and(TriState.FALSE, TriState.FALSE));
        assertEquals(TriState.MIDDLE, TriState.and(TriState.TRUE, TriState.FALSE));
        assertEquals(TriState.MIDDLE, TriState.and(TriState.FALSE, TriState.MIDDLE));
    }
}
