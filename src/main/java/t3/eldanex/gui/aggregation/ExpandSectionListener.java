package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the strip of a collapsed section shows both sections again. */
class ExpandSectionListener extends MouseAdapter {
    final AggregationStageTab owner;

    ExpandSectionListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        owner.splitResults();
    }
}
