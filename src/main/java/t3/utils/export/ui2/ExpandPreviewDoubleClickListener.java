/*
 * Expands the collection import tab's preview when the attached widget is double-clicked; single
 * clicks and other mouse events do nothing.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExpandPreviewDoubleClickListener extends MouseAdapter {

    final CollectionImportTab tab;

    ExpandPreviewDoubleClickListener(CollectionImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.expandPreview();

    }
}
