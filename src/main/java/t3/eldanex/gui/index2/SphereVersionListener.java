package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Writes the chosen 2dsphere version into the index being edited, like the other geo fields.
 */
class SphereVersionListener extends SelectionAdapter {
    final GeoOptionsPanel panel;

    SphereVersionListener(GeoOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.onFieldChanged();
    }
}
