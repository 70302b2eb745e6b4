/*
 * Hides the JSON import tab's preview on a mouse double-click; all other mouse events are ignored.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HidePreviewMouseListener extends MouseAdapter {

    final JsonImportTab tab;

    HidePreviewMouseListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.hidePreview();

    }
}
