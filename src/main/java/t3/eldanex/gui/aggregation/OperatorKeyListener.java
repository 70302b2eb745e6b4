package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Enter in the operator combo moves on to the stage's editor. */
class OperatorKeyListener extends KeyAdapter {
    final AggregationStageTab owner;

    OperatorKeyListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent ke) {
        if (ke.keyCode == SWT.CR) {
            owner.focusEditor();
            owner.moveCaretToCursorPosition();
        }
    }
}
