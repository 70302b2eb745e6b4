package t3.utils.export.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Double-clicking the header of the hidden output preview shows the preview again.
 */
class OutputPreviewMouseListener extends MouseAdapter {

    final CsvImportTab tab;

    OutputPreviewMouseListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.restoreOutputPane();
    }
}
