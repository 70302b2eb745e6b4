/*
 * Exercises FindReplaceBar against Lines, a ToolPanel kept as a plain list of strings. A search
 * calls addItem with the find text and shows the match count it returns. Replacing calls
 * setItemLabel with the current match number. The status is read by walking the bar's widgets for
 * a label that starts with "Match" or reads "No matches". Keys reach the replace field as KeyDown
 * events, and whether the field keeps a key is read from the event's doit flag.
 */
package app.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Find and replace over an editable list of lines: the matches are counted and stepped through
 * with wrapping, a replaced match drops out of the count, and replace all leaves none. A letter
 * typed in the replace field stays text; Return there replaces.
 */
class FindReplaceBarTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh shell, which close()
     * disposes afterwards.
     */
    Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    /** The lines an editor shows; a search remembers which lines hold the text. */
    static class Lines implements ToolPanel {
        final List<String> lines;
        /**
         * Holds the line indices found by the last addItem; setItemLabel maps a match number
         * through it.
         */
        final List<Integer> matches = new ArrayList<>();

        Lines(String... lines) {
            this.lines = new ArrayList<>(Arrays.asList(lines));
        }

        /**
         * Both sides are lowercased unless matchCase is set; fromStart is not used. For example,
         * "alpha" over alpha, beta, Alphabet gives matches 0 and 2 and returns 2.
         */
        public int addItem(String text, boolean matchCase, boolean fromStart) {
            matches.clear();
            for (int i = 0; i < lines.size(); i++) {
                String line = matchCase ? lines.get(i) : lines.get(i).toLowerCase();
                if (line.contains(matchCase ? text : text.toLowerCase())) {
                    matches.add(i);
                }
            }
            return matches.size();
        }

        public void setItemLabel(int match, String label) {
            // The whole line is replaced by the label, not only the matched part of it.
            lines.set(matches.get(match), label);
        }

        public boolean isDirty() {
            // Always dirty, whatever was done.
            return true;
        }

        /**
         * The remaining ToolPanel methods do nothing or give fixed answers.
         */
        public void setEnabledState(boolean enabled, boolean lock) {}
        public void refreshView() {}
        public boolean isItemVisible(int index) { return true; }
        public void reset() {}
        public void save() {}
        public void close() {}
        public boolean isOpen() { return true; }
        public String getTitle() { return ""; }
        public void setMenu(Menu menu) {}
        public void setBusy(boolean busy) {}
        public boolean isBusy() { return false; }
        public boolean isReadOnly() { return false; }
    }

    @Test
    void findStepsThroughTheMatchesAndReplaceCountsThemAgain() {
        Lines lines = new Lines("alpha", "beta", "Alphabet");
        FindReplaceBar bar = new FindReplaceBar(shell, SWT.NONE, lines);
        shell.open();
        bar.setBarVisible(true, true);

        bar.setFindText("alpha");
        bar.searchWithCurrentText();
        assertEquals("Match 1 of 2", status(bar));
        bar.findNext();
        assertEquals("Match 2 of 2", status(bar));
        // A third findNext wraps from the last match back to the first.
        bar.findNext();
        assertEquals("Match 1 of 2", status(bar));

        bar.replaceText.setText("gamma");
        // The count drops from 2 to 1 only because the bar searches again, and addItem now finds
        // just Alphabet.
        bar.replaceCurrent();
        assertEquals(List.of("gamma", "beta", "Alphabet"), lines.lines);
        assertEquals("Match 1 of 1", status(bar));

        // The remaining match, Alphabet, becomes x; a new search then finds nothing.
        bar.replaceAll("x");
        assertEquals(List.of("gamma", "beta", "x"), lines.lines);
        assertEquals("No matches", status(bar));
    }

    @Test
    void aLetterTypedInTheReplaceFieldIsTextAndReturnReplaces() {
        Lines lines = new Lines("alpha", "beta");
        FindReplaceBar bar = new FindReplaceBar(shell, SWT.NONE, lines);
        shell.open();
        bar.setBarVisible(true, true);
        bar.setFindText("alpha");
        bar.searchWithCurrentText();
        bar.replaceText.setText("gamm");
        bar.replaceText.forceFocus();
        // The queue is drained until readAndDispatch reports no more work, so the focus change has
        // taken effect before it is checked.
        while (Display.getDefault().readAndDispatch()) {
        }
        assertTrue(bar.replaceText.isFocusControl());

        // A letter leaves doit true, so the field keeps it as text, and no line changes.
        assertTrue(press(bar, 'a'));
        assertEquals(List.of("alpha", "beta"), lines.lines);

        bar.replaceText.setText("gamma");
        // Return is taken by the bar: doit comes back false and the current match is replaced.
        assertFalse(press(bar, SWT.CR));
        assertEquals(List.of("gamma", "beta"), lines.lines);
    }

    /** Presses the key in the replace field; true when the field still gets it. */
    static boolean press(FindReplaceBar bar, int key) {
        Event event = new Event();
        event.keyCode = key;
        // Setting character to the same value as keyCode works for both 'a' and CR.
        event.character = (char) key;
        event.doit = true;
        bar.replaceText.notifyListeners(SWT.KeyDown, event);
        return event.doit;
    }

    /**
     * Searches depth-first and returns the first label whose text is a status, or null when none
     * is.
     */
    static String status(Control control) {
        if (control instanceof Label) {
            String text = ((Label) control).getText();
            return text.startsWith("Match") || text.equals("No matches") ? text : null;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                String found = status(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
