package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * Added to the collection combo, so picking another collection (or "All collections") reloads the
 * profiler data for it and clears the results of the former selection.
 */
class CollectionComboListener extends SelectionAdapter {

    final ProfilerControlsPanel owner;

    CollectionComboListener(ProfilerControlsPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!AppInfo.checkFeature(this.owner.view.getShell(), Feature.QUERY_PROFILER)) {
            return;
        }
        // Controls stay disabled until the group-by table reports that loading finished or failed.
        this.owner.view.setControlsEnabled(false);
        this.owner.view.refreshData(false);
        this.owner.view.refreshResults();
    }
}
