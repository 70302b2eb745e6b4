/*
 * Refills the dialog's preview pane each time the controller reports a new selection; the notice
 * arrives through the controller's executor.
 */
package t3.utils.collectionview;

import t3.utils.editor.code.CodeEditor;

/**
 * Shows the selected result in the dialog's preview.
 */
class EditorListener implements FindQueryController.SelectionListener {

    final FindQueryDialog dialog;
    final CodeEditor resultPane;

    EditorListener(FindQueryDialog dialog, CodeEditor resultPane) {
        this.dialog = dialog;
        this.resultPane = resultPane;
    }

    @Override
    public void selectionChanged(Object selected) {
        // The selected item is not passed on: fillResults is given only the pane to fill.
        dialog.fillResults(resultPane);
    }
}
