package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the stage's editor gets the focus, the completion runner is given the editor's current
 * connection and database.
 */
class EditorFocusListener extends FocusAdapter {
    final AggregationStageTab owner;

    EditorFocusListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.requestCompletions();
    }
}
