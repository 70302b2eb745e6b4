/*
 * Modal prompt for the master password of the cryptographic key store. The dialog area holds a
 * platform icon, a message, a password row with a reveal toggle, and a red error line. The error
 * line gets text only when showWithError was given a non-empty message. OK stays disabled while
 * the field is empty, and both the OK button and the Return key go through okPressed. okPressed
 * copies the text into a char array that getPassword returns after the dialog closes. The
 * forgot-password link closes the dialog with return code 17 instead of OK or Cancel.
 */
package t3.utils.keystore.dialog;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.Platform;
import app.utils.gui.SharedImages;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class PasswordPromptDialog extends BaseDialog {
    private final char noEchoChar = '\0';
    /**
     * Read by MasterPasswordToggleListener whenever it re-masks passwordText.
     */
    final char maskChar;
    protected Label messageLabel;
    protected Text passwordText;
    protected Button okButton;
    protected Label errorLabel;
    private String errorMessage;
    /**
     * Null until OK is accepted; then it holds the typed text as chars.
     */
    private char[] password;

    public PasswordPromptDialog(Shell parentShell) {
        super(parentShell);

        // bullet mask on Mac and Windows, asterisk elsewhere
        maskChar = (Platform.isMac() || Platform.isWindows()) ? '\u25CF' : '*';
    }

    /**
     * Any non-empty message makes initializeValues show a fixed error text. The message text itself
     * is not displayed.
     */
    public int showWithError(String message) {
        this.errorMessage = message;
        return open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(AppInfo.getName());
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);
        // Makes the button bar fill the dialog's width instead of keeping only its preferred size.
        control.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return control;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // extra column for the "I forgot my password" link
        ((GridLayout) parent.getLayout()).numColumns++;

        Link forgotPasswordLink = new Link(parent, SWT.NONE);
        forgotPasswordLink.setText("<a>I forgot my password</a>");
        forgotPasswordLink.addSelectionListener(new ForgotPasswordListener(this));

        createSpacer(parent);
        // JFace's createButton increments the grid's column count for each button by itself,
        // unlike the link added above.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

        okButton = getButton(IDialogConstants.OK_ID);
        // Stays disabled until the modify listener sees text, so an empty password can't be
        // submitted.
        okButton.setEnabled(false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(GridDataBuilder.createFill().minimumSize(450, 100).grab(true, true).build());
        container.setLayout(GridLayoutBuilder.create()
                .columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        Label iconLabel = new Label(container, SWT.NONE);
        iconLabel.setLayoutData(GridDataBuilder.createFill()
                .grab(true, true).alignment(SWT.CENTER, SWT.CENTER).build());
        // Mac loads the mac icon set; every other platform, Linux included, loads the windows one.
        iconLabel.setImage(SharedImages.load("t3/eldanex/icons/" +
                (Platform.isMac() ? "mac" : "windows") + "/256.png"));

        messageLabel = new Label(container, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.createFill().padding(0, 20).grab(true, false).build());

        Composite passwordContainer = new Composite(container, SWT.NONE);
        passwordContainer.setLayoutData(GridDataBuilder.createFill().grab(true, false).padding(0, 10).build());
        passwordContainer.setLayout(GridLayoutBuilder.createCompact().columns(3).build());

        Label passwordLabel = new Label(passwordContainer, SWT.NONE);
        passwordLabel.setText("Master Password:");
        passwordLabel.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP).grab(false, false).padding(0, 10).build());

        passwordText = WidgetFactory2.TEXT.createText(passwordContainer);
        passwordText.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP).grab(true, false).padding(0, 10).build());

        passwordText.addModifyListener(e -> okButton.setEnabled(!passwordText.getText().isEmpty()));
        passwordText.addTraverseListener(e -> {
            // Return submits only when OK is enabled, meaning the field holds at least one
            // character.
            if (e.detail == SWT.TRAVERSE_RETURN) {
                if (okButton.isEnabled()) {
                    okPressed();
                }
            }
        });

        ToolBar toolBar = new ToolBar(passwordContainer, SWT.FLAT);
        toolBar.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).padding(0, 10).build());
        ToolItem toggleItem = new ToolItem(toolBar, SWT.PUSH);
        toggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        toggleItem.addSelectionListener(new MasterPasswordToggleListener(this, toggleItem));

        if (AiHelperPolicy.isPasswordRevealDisabled()) {
            String tip = "The option to reveal passwords " +
                         "has been disabled in this installation.";
            toggleItem.setEnabled(false);
            toggleItem.setEnabled(false);
            toggleItem.setToolTipText(tip);
            toggleItem.setToolTipText(tip);
        }

        errorLabel = new Label(container, SWT.WRAP);
        errorLabel.setLayoutData(GridDataBuilder.createFill().padding(0, 10).grab(true, true).build());
        // Red text marks the line as an error; it stays empty unless initializeValues fills it.
        errorLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));

        return container;
    }

    @Override
    protected void initializeValues() {
        messageLabel.setText("Please enter your master password for " +
                "your cryptographic key store.");
        if (!Strings.isNullOrEmpty(errorMessage)) {
            errorLabel.setText("Couldn't open cryptographic key store. " +
                    "Incorrect password?");
        }

        // Lays out again with the new label texts and packs the shell, so the wrapped message and
        // error line get their full height.
        messageLabel.getParent().layout(true, true);
        getShell().pack();
    }

    @Override
    protected void okPressed() {
        // Guards every path into okPressed, so an empty field never ends the dialog with OK.
        if (!okButton.isEnabled()) {
            return;
        }
        // The text is read into a new char array before super.okPressed closes the dialog and
        // disposes the text widget.
        password = passwordText.getText().toCharArray();
        super.okPressed();
    }

    /**
     * Returns the stored array itself, which is null unless OK was accepted.
     */
    public char[] getPassword() {
        return password;
    }

}
