/*
 * Maximizes the CSV import tab's output pane on a mouse double-click, the same tab call the
 * selection-driven listener makes.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MaximizeOutputMouseListener extends MouseAdapter {

    final CsvImportTab tab;

    MaximizeOutputMouseListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.maximizeOutputPane();

    }
}
