/*
 * Shows the JSON import tab's preview when its widget is double-clicked, ignoring all other mouse
 * events.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ShowPreviewListener extends MouseAdapter {

    final JsonImportTab tab;

    ShowPreviewListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.showPreview();

    }
}
