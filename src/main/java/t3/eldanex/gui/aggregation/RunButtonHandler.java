package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The run button of a StageInfoPanel: runs the panel's refresh action. */
class RunButtonHandler extends SelectionAdapter {
    final StageInfoPanel panel;

    RunButtonHandler(StageInfoPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A panel built without an action has nothing to run.
        if (panel.refreshAction != null)
            panel.refreshAction.run();
    }
}
