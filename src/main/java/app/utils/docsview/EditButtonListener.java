/*
 * Handles the edit button. It commits pending in-place edits in the LiveCollectionView, checks
 * modification permission and the field context, and only then opens the document editor.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class EditButtonListener extends SelectionAdapter {

    final LiveCollectionView panel;

    EditButtonListener(LiveCollectionView panel) {
      super();
      this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
      panel.commitEdits();
      final FieldContext fieldContext = panel.getFieldContext();
      if (panel.isAllowed("document modification")) {
        return;
      }
      // Editing works on whole documents, so a field-level selection shows an info message
      // instead.
      if (!fieldContext.isDocumentLevel()) {
        DialogUtils.showInfo(panel.getShell(), "Edit", "Please select the specific document to edit.");
        return;
      }
      panel.editDocument();
    }
  }
