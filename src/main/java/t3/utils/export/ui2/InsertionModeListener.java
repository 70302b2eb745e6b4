/*
 * Maps the text shown in the tab's insertion mode combo back to an InsertionMode by matching long
 * descriptions.
 */
package t3.utils.export.ui2;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertionModeListener extends SelectionAdapter {

    final CollectionImportTab tab;

    InsertionModeListener(CollectionImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        String desc = tab.insertionModeCombo.getText();
        t3.utils.export.InsertionMode newMode = Arrays.stream(t3.utils.export.InsertionMode.values())
                .filter(m -> m.toLongDescription().equals(desc))
                .findFirst().orElse(null);
        // Text that matches no mode keeps the current mode, yet the tab is still marked dirty; if
        // two modes shared a description, the first in declaration order would win.
        if (newMode != null) {
            tab.insertionMode = newMode;
        }
        tab.markDirty();

    }
}
