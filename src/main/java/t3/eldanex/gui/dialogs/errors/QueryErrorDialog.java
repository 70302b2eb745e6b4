/*
 * A JFace dialog in three steps: the constructor keeps the title, message and query text,
 * configureShell puts the title on the window, and createDialogArea lays the message out above the
 * text box under a single Close button.
 */
package t3.eldanex.gui.dialogs.errors;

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
 * Tells that a query could not be copied or pasted: the error message, and below it the query
 * text as it was, read-only so that it can still be selected and copied.
 */
public class QueryErrorDialog extends Dialog {

    private final String title;
    private final String message;
    private final String queryText;

    public QueryErrorDialog(Shell parentShell, String title, String message, String queryText) {
        super(parentShell);
        this.title = title;
        this.message = message;
        this.queryText = queryText;
        // Adding SWT.RESIZE lets the user enlarge the window; the text box grabs the extra room
        // both ways.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label messageLabel = new Label(area, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // A null query shows as an empty box.
        text.setText(queryText == null ? "" : queryText);
        // The 500 by 200 hint sets the box's starting size; the label grabs only horizontally, so
        // added height goes to the text.
        text.setLayoutData(GridDataBuilder.fill().grab(true, true).hint(500, 200).build());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close is the only and default button; it carries OK_ID, so pressing it makes open()
        // return OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
