/*
 * Handles a new choice in the duration combo. When the profiler feature check passes, it disables
 * the tab's controls and then reloads both the data and the results. The panel's finish or failure
 * callbacks turn the controls back on.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;

class ProfilerResetListener extends SelectionAdapter {

    final ProfilerControlsPanel owner;

    ProfilerResetListener(ProfilerControlsPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        if (!AppInfo.checkFeature(this.owner.view.getShell(), Feature.QUERY_PROFILER)) {
            return;
        }

        this.owner.view.setControlsEnabled(false);
        this.owner.view.refreshData(false);
        this.owner.view.refreshResults();
    }
}
