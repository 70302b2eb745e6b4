package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** "Add New Stage" of the add menu: adds a stage at the end of the pipeline. */
class AddStageMenuListener extends SelectionAdapter {
    final AggregationPanel panel;

    AddStageMenuListener(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.owner.addNewStage(true);
    }
}
