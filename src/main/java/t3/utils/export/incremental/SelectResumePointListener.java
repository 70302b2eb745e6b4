package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.data.io.incremental.ResumePoint;

/**
 * Resuming from an earlier resume point: the point chosen in the list decides the field, so the
 * field input is locked.
 */
class SelectResumePointListener extends SelectionAdapter {
    final IncrementalExecutionDialog panel;

    SelectResumePointListener(IncrementalExecutionDialog panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.fieldCombo != null)
            panel.fieldCombo.setEnabled(false);
        if (panel.fieldText != null)
            panel.fieldText.setEnabled(false);
        panel.pointViewer.setEnabled(true);
        ResumePoint point = (ResumePoint) panel.pointViewer.getSelection();
        if (point != null) {
            panel.resumePoint = point;
            panel.fieldName = point.getValue();
        }
    }
}
