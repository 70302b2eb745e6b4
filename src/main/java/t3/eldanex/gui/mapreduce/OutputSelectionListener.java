package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for the output action combo that stores the chosen action, updates which
 * output controls are enabled and marks the editor dirty.
 */
class OutputSelectionListener extends SelectionAdapter {

    final MapReduceOptionsTab optionsTab;

    OutputSelectionListener(MapReduceOptionsTab optionsTabP) {
        super();
        this.optionsTab = optionsTabP;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        // Combo items were added in the same order as outputActions, so the selection index picks
        // the matching action.
        this.optionsTab.outputAction = (t3.utils.jobs.OutputAction) this.optionsTab.outputActions
                .get(this.optionsTab.outputActionCombo.getSelectionIndex());

        this.optionsTab.updateEnabledState();
        this.optionsTab.mainTab.setDirty(true);
    }
}
