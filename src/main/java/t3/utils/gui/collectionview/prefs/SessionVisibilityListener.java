package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * Turning "Show all embedded fields" on needs the feature; without it the edition's upgrade prompt
 * shows and the box is cleared again.
 */
class SessionVisibilityListener extends SelectionAdapter {
    final CollectionViewPage owner;
    final Composite group;

    SessionVisibilityListener(CollectionViewPage owner, Composite group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Button box = (Button) e.widget;
        if (box.getSelection() && !AppInfo.checkFeature(group.getShell(), Feature.TOGGLE_EMBEDDED_FIELDS)) {
            box.setSelection(false);
        }
    }
}
