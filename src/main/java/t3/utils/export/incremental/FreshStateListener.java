package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starting from a fresh state: the resume field is typed or picked again and no earlier resume
 * point is kept.
 */
class FreshStateListener extends SelectionAdapter {
    final IncrementalExecutionDialog panel;

    FreshStateListener(IncrementalExecutionDialog panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.resumePoint = null;
        if (panel.fieldCombo != null)
            panel.fieldCombo.setEnabled(true);
        if (panel.fieldText != null)
            panel.fieldText.setEnabled(true);
        panel.pointViewer.setEnabled(false);
    }
}
