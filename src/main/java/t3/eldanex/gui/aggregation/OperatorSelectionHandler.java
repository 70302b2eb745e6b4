package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Picking "Other...", the last item of a stage editor's operator combo, leaves "$" in the combo
 * to type another operator after.
 */
class OperatorSelectionHandler extends SelectionAdapter {
    final StageEditor owner;

    OperatorSelectionHandler(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (owner.operatorCombo.getSelectionIndex() == owner.operatorCombo.getItemCount() - 1) {
            owner.operatorCombo.setText("$");
            owner.operatorCombo.setSelection(new Point(owner.operatorCombo.getText().length(), owner.operatorCombo.getText().length()));
        }
    }
}
