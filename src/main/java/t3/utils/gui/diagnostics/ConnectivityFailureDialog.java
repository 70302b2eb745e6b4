/*
 * Shows a dialog that reports a connectivity failure. It has a heading, a read-only text area
 * holding the given message, a link whose SupportLinkListener opens the support request page, and
 * a button whose ExportReportListener generates a report. The dialog area is laid out in one
 * column that stretches with the shell. The button bar holds a single Close button.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ConnectivityFailureDialog extends BaseDialog {

    private final String message;

    final AppPreferences context;

    public ConnectivityFailureDialog(Shell parent, String message, AppPreferences context) {
        super(parent);
        this.message = message;
        this.context = context;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The composite from super.createDialogArea has its layout data and layout replaced here:
        // one column of unequal width, with 10-pixel margins and 10-pixel spacing.
        final Composite container = (Composite) super.createDialogArea(parent);
        // The area is at least 500 x 150, larger where its contents need it, and grabbing lets it
        // grow with the shell.
        container.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(500, 150).create());
        container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        getShell().setText("Connectivity failure");

        final Label l = new Label(container, SWT.WRAP);
        l.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        l.setText("Error");

        // The text is read-only but can still be selected, and wrapping keeps long messages inside
        // the dialog's width instead of widening it.
        final StyledText text = new StyledText(container, SWT.WRAP);
        text.setEditable(false);
        text.setMargins(5, 5, 5, 5);
        text.setLayout(GridLayoutBuilder.swtDefaults().spacing(10, 10).margins(10, 10).create());

        // The 300 x 100 hint is only the preferred size; grabbing both ways lets the text take the
        // extra space when the shell is resized.
        text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(300, 100).create());

        // A null message leaves the text area empty rather than failing on append.
        if (null != message) {
            text.append(message);
        }

        Link link = new Link(container, SWT.WRAP);
        // Only the words inside the anchor tag are clickable, and the embedded newline forces the
        // break before "below".
        link.setText("Should the issue with your connectivity persist, please generate the report with the button \nbelow and attach it to the <a>technical support request</a> for help.");
        link.addSelectionListener(new SupportLinkListener(this));

        final Button button = new Button(container, SWT.PUSH);
        button.setAlignment(SWT.CENTER);
        button.setText("Generate report");
        button.addSelectionListener(new ExportReportListener(this, container));

        SwtUtils.applyStyle(parent);

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button uses CANCEL_ID, so pressing it closes the dialog through the standard
        // cancel path; being the default button, Enter also triggers it.
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
    }
}
