/*
 * Checks every item the resource selection tree's provider returns when the attached control is
 * selected.
 */
package app.sharing.folder;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.reschema.CheckState;

class SelectAllAdapter extends SelectionAdapter {
    SelectAllAdapter(ResourceSelectionTree sharingTree) {
        this.host = sharingTree;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The loop runs over a copy, so it is unaffected if setCheckState changes the provider's
        // item list.
        for (Object child : new ArrayList<>(host.provider.getItems())) {
            host.setCheckState(child, CheckState.CHECKED);
        }
    }

    final ResourceSelectionTree host;
}
