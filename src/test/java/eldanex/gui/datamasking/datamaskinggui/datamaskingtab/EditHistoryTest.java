/*
 * Drives EditHistory with two registered command factories, one whose command reports success and
 * one whose command reports failure. It checks that only successful executions become undoable,
 * that a new execution after an undo clears redo, and which undo states the listener hears.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.Command;

class EditHistoryTest {

    /** A command that records what was done with it and succeeds as told. */
    private static Command recording(List<String> log, boolean succeeds) {
        // Every call appends its name to the shared log, so the final log shows the exact order in
        // which the history invoked execute, undo and redo.
        return new Command() {
            @Override
            public boolean execute() {
                log.add("execute");
                return succeeds;
            }

            @Override
            public void undo() {
                log.add("undo");
            }

            @Override
            public void redo() {
                log.add("redo");
            }
        };
    }

    @Test
    void onlyCommandsThatDidSomethingCanBeUndoneAndANewOneDropsTheRedo() {
        List<String> log = new ArrayList<>();
        UUID works = UUID.randomUUID();
        UUID fails = UUID.randomUUID();
        // register maps an id to a factory that receives the host and returns a fresh command; the
        // host here is null and both factories ignore it.
        EditHistory history = new EditHistory(null);
        history.register(works, host -> recording(log, true));
        history.register(fails, host -> recording(log, false));
        List<Boolean> undoStates = new ArrayList<>();
        history.addListener(h -> undoStates.add(h.canUndo()));

        assertFalse(history.execute(fails));
        assertFalse(history.canUndo());
        assertTrue(history.execute(works));
        history.undo();
        assertTrue(history.canRedo());
        history.redo();
        history.undo();
        // Executing after the undo leaves the undone command unredoable, which canRedo confirms
        // below.
        assertTrue(history.execute(works));

        assertFalse(history.canRedo());
        assertEquals(List.of("execute", "execute", "undo", "redo", "undo", "execute"), log);
        // Six operations ran but five states were heard: the failed execution notified no
        // listener, and the others give true after execute or redo and false after undo.
        assertEquals(List.of(true, false, true, false, true), undoStates);
    }
}
