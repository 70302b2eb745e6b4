/*
 * Adds reschema units. After a feature check, it opens a unit dialog and, on OK, adds the chosen
 * sources and target to the tab and marks the tab dirty.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.reschema.units.dialog.UnitDialogModel;
import app.utils.Feature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs2.PageContext;

class ReschemaAction extends SelectionAdapter {
    final ReschemaTab page;

    ReschemaAction(ReschemaTab host) {
        this.page = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Returns silently when the feature check fails, and nothing is added.
        if (!AppInfo.checkFeature(page.getShell(), Feature.RESCHEMA)) return;

        UnitDialogModel unit = new UnitDialogModel();
        PageContext d = new PageContext(page.getShell(), unit);

        if (d.open() == Window.OK) {
            page.addUnits(unit.getSources(), unit.getTarget());
            page.markDirty();
        }
    }
}
