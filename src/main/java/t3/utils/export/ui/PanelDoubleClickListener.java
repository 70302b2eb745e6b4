/*
 * Opens the tab's preview when the widget this listener is attached to is double-clicked.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.MouseAdapter;

class PanelDoubleClickListener extends MouseAdapter {
    final ExportUnitTab panel;

    PanelDoubleClickListener(ExportUnitTab panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent event) {
        panel.showPreview();
    }
}
