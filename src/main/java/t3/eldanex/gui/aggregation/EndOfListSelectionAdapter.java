package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

/**
 * The Class EndOfListSelectionAdapter.
 */
class EndOfListSelectionAdapter extends SelectionAdapter {

    /**
     * The owner.
     */
    final AggregationStageTab owner;

    /**
     * Instantiates a new end of list selection adapter.
     *
     * @param owner the owner
     */
    EndOfListSelectionAdapter(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Picking the last item replaces the text with "$" and sets the combo's text selection at
        // the end of that text.
        if (owner.operatorCombo.getSelectionIndex() == owner.operatorCombo.getItemCount() - 1) {
            owner.operatorCombo.setText("$");
            owner.operatorCombo.setSelection(new Point(owner.operatorCombo.getText().length(), owner.operatorCombo.getText().length()));
        }
    }
}
