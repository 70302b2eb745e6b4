/*
 * Handles a selection on a ScanTab's stop control: it runs the tab's completion callbacks, cancels
 * the scan if one is running, shows the panel and stops the spinner.
 */
package app.history.ui.conflicts;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionStopListener extends SelectionAdapter
{
    final ScanTab viewState;

    SelectionStopListener(final ScanTab v)
    {
        viewState = v;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        viewState.completionListeners.forEach((Consumer<Runnable>)Runnable::run);
        if (viewState.scan != null && viewState.scan.isRunning())
            viewState.scan.cancel();

        viewState.showPanel();
        viewState.spinner.stop();
    }
}
