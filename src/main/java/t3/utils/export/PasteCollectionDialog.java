/*
 * Lays out a two-column dialog with a message, an append radio selected by default, a create-new
 * radio whose name field is prefilled with the target's name, and, when asked for, an apply-to-all
 * checkbox. Each control gets a listener bound to this dialog. These listeners share the
 * package-visible fields copyMode, applyToAll, textField and okButton with it.
 */
package t3.utils.export;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks what to do when a pasted collection's name is taken in the target: append to it, or
 * create a new target under the name typed in the text field, which the validator checks. The
 * listeners write the choice into the package fields.
 */
public class PasteCollectionDialog extends BaseDialog {

    private final String message;
    private final String targetName;
    private final boolean showApplyAll;

    /** Maps a proposed name to an error message; empty when the name can be used. */
    final Function validator;

    /**
     * Starts as APPEND because the append radio is the one selected when the area is built, so the
     * field and the radios agree before any click.
     */
    CopyMode copyMode = CopyMode.APPEND;
    /**
     * Can only turn true through the checkbox, which exists only when showApplyAll is set.
     */
    boolean applyToAll = false;

    Text textField;
    Button okButton;
    /**
     * Stays null when showApplyAll is false, since the checkbox is then never created.
     */
    Button applyAllButton;

    public PasteCollectionDialog(Shell parentShell, String message, String targetName, boolean showApplyAll,
            Function<String, Optional<String>> validator) {
        super(parentShell, false);
        this.message = message;
        this.targetName = targetName;
        this.showApplyAll = showApplyAll;
        this.validator = validator;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Paste Collection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Two columns let the create-new radio and its name field share one row; every other
        // control spans both columns.
        control.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 10).create());

        Label messageLabel = new Label(control, SWT.NONE);
        messageLabel.setText(message);
        messageLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());

        Button appendButton = new Button(control, SWT.RADIO);
        appendButton.setText(CopyMode.APPEND.toLongDescription());
        appendButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        appendButton.setSelection(true);
        appendButton.addSelectionListener(new AppendModeListener(this, appendButton));

        Button createNewButton = new Button(control, SWT.RADIO);
        // The trailing colon ties this label to the name field that follows it on the same row.
        createNewButton.setText(CopyMode.CREATE_NEW_TARGET.toLongDescription() + ":");
        createNewButton.addSelectionListener(new CreateNewTargetListener(this, createNewButton));

        textField = new Text(control, SWT.BORDER);
        textField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        textField.setText(targetName);
        // Disabled at first because append is the initial choice; a typed name only matters for a
        // new target.
        textField.setEnabled(false);
        textField.addModifyListener(new ValidationListener(this));

        if (showApplyAll) {
            applyAllButton = new Button(control, SWT.CHECK);
            applyAllButton.setText("Apply to all remaining name clashes");
            applyAllButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
            applyAllButton.addSelectionListener(new ApplyAllListener(this));
        }
        return control;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Taken only after the superclass has built the button bar, since getButton finds the OK
        // button only once it exists; the dialog's listeners reach it through this field.
        okButton = getButton(IDialogConstants.OK_ID);
    }
}
