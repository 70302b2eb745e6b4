package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When a stage editor's text gets the focus, its completions are pointed at the editor's current
 * connection and database.
 */
class CompletionFocusListener extends FocusAdapter {
    final StageEditor owner;

    CompletionFocusListener(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.requestCompletions();
    }
}
