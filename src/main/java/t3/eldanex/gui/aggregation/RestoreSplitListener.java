package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the bar of a collapsed stage pane shows both panes again. */
class RestoreSplitListener extends MouseAdapter {
    final AggregationStagePanel owner;

    RestoreSplitListener(AggregationStagePanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        owner.restoreSplit();
    }
}
