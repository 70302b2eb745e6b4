/*
 * A resizable JFace dialog titled "Prompt Data" that shows a wrapping message above a read-only,
 * scrollable prompt text; both strings are fixed when it is built.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;

/**
 * Shows the prompt that the helper would send: a message above the prompt text (read only).
 */
class PromptPreviewDialog extends Dialog {
    private final String message;
    private final String text;

    PromptPreviewDialog(Shell parent, String message, String text) {
        super(parent);
        this.message = message;
        this.text = text;
        // The style must be set here, before the shell is created, for the window to be resizable.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Prompt Data");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label label = new Label(area, SWT.WRAP);
        label.setText(message);
        Text promptText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
        promptText.setText(text);
        // The 600 by 400 hint sets the text's starting size, and FILL with grab lets it grow with
        // the window.
        promptText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(600, 400).build());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button uses the OK id with a Close label, so pressing it closes the dialog as
        // OK would.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
