package t3.utils.docsview.editors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform;
import app.utils.document.FieldType;
import t3.utils.widgets.DpiScale;
import t3.utils.widgets.GridDataBuilder;

/**
 * Text cell editor with a visible "..." button that opens the dialog editor
 * for the field type.
 */
public class FieldDialogCellEditor extends BrowsableTextCellEditor implements ContextEditor {
    // The type of the field to use.
    protected final FieldType fieldType;

    /**
     * On Mac, focusLost stops ending the edit once this is set, so the dialog taking focus does
     * not close the cell editor.
     */
    protected boolean dialogOpen = false;


    public FieldDialogCellEditor(Composite parent, FieldType fieldType) {
        super(parent);
        // This is assigned only after super(parent) has built the control, so createControl may
        // read fieldType only inside listeners.
        this.fieldType = fieldType;
    }

    private t3.core.history.HistoryOptions editorContext;
    @Override
    public void setContext(t3.core.history.HistoryOptions context) {
        this.editorContext = context;
    }
    @Override
    public t3.core.history.HistoryOptions getContext() {
        return this.editorContext;
    }


    @Override
    protected Control createControl(Composite parent) {
        Control control = super.createControl(parent);
        text.addFocusListener(new EditorFocusListener(this));

        // This replaces the base layout data to drop the zero width hint, so the visible button
        // gets its natural width.
        browseButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(false, true).build());
        browseButton.setVisible(true);

        // Cancel the editor if the Esc key is pressed on the button
        browseButton.addListener(SWT.KeyDown, (event) -> {
            if (event.character == SWT.ESC) {
                fireCancelEditor();
            }
        });

        browseButton.addListener(SWT.Selection, (event) -> {
            dialogOpen = true;
            // This needs setContext to have been called before the click.
            FieldEditorDialog dialog = CellEditorFactory.createDialogEditor(fieldType, parent.getShell(), editorContext);
            if (dialog == null)
                return;

            // Set the initial value
            dialog.setInitialValue(getValue());

            // Open the dialog
            if (Window.OK == dialog.open()) {
                // The result is stored before applying, so listeners see the dialog's value.
                setValue(dialog.getResult());
                fireApplyEditorValue();  // Close the editor after the dialog is OK
            }
            else
                fireCancelEditor();     // or after the dialog is cancelled
        });


        return control;
    }

    @Override
    protected void focusLost() {
        // Deferred so that the control gaining focus is known when it is checked.
        Display display = Display.getCurrent();
        display.asyncExec(() -> {

            if (display.isDisposed() || DpiScale.isHidden(getControl())) {
                return;
            }

            // On Mac the decision rests on dialogOpen. Elsewhere, focus moving to the "..." button
            // keeps the editor open.
            if (Platform.isMac()) {
                if (!dialogOpen) {
                    super.focusLost();
                }
            }
            else if (display.getFocusControl() != browseButton) {
                super.focusLost();
            }

        });
    }
}
