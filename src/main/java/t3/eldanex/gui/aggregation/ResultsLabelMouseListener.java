package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Shows the hidden stage input and output on a double-click on the bar that stands for them.
 */
class ResultsLabelMouseListener extends MouseAdapter {
    final AggregationStageTab owner;

    ResultsLabelMouseListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.expandResults();
    }
}
