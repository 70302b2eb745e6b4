/*
 * Restores the default page size when the preview-size combo loses focus while its text is empty.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PreviewSizeFocusListener extends FocusAdapter {
    final DocumentPreview preview;

    PreviewSizeFocusListener(DocumentPreview preview) {
        this.preview = preview;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (preview.previewSizeCombo.getText().isEmpty()) {
            String text = PageSize.getDefaultSize().getSizeAsString();
            preview.previewSizeCombo.setText(text);
            // Firing Modify explicitly makes listeners added through addPreviewChangeListener see
            // the restored value.
            preview.previewSizeCombo.notifyListeners(SWT.Modify, null);
        }
    }
}
