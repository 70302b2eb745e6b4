package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    StopScanListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    /**
     * Stops the scan and its spinner first, then shows the stopping page with its spinner started;
     * layout() makes the swap visible.
     */
    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.scanExecutor.stop();
        controller.scanSpinner.stop();

        controller.stackLayout.topControl = controller.stoppingPage;
        controller.stopSpinner.startAnimation();
        controller.stackHost.layout();
    }
}
