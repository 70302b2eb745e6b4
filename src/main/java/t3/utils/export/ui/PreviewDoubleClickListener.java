/*
 * Double-clicking the attached control calls the owning tab's hidePreview, which shows the output
 * panel and hides the header.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PreviewDoubleClickListener extends MouseAdapter {
    final ExportUnitTab owner;

    PreviewDoubleClickListener(ExportUnitTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.hidePreview();
    }
}
