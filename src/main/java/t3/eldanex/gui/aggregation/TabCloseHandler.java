package t3.eldanex.gui.aggregation;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;

/**
 * Keeps the editor's tabs open: its tab folder shows a close button on the selected tab, but the
 * stage, output, code and script tabs belong to the editor, which looks them up until it goes.
 */
class TabCloseHandler extends CTabFolder2Adapter {

    @Override
    public void close(CTabFolderEvent e) {
        e.doit = false;
    }
}
