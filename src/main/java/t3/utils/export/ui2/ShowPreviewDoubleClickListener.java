/*
 * Shows the JSON import tab's preview on a mouse double-click; other mouse events fall through to
 * MouseAdapter's empty methods.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ShowPreviewDoubleClickListener extends MouseAdapter {

    final JsonImportTab tab;


    ShowPreviewDoubleClickListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.showPreview();

    }
}
