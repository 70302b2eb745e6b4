package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Include in the pipeline" check box of a stage tab. */
class IncludeToggleListener extends SelectionAdapter {
    final AggregationStageTab owner;

    IncludeToggleListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setIncluded(owner.includeButton.getSelection());
    }
}
