/*
 * Prompts for the credentials of a connection. The labels and the presence of a user-name field
 * depend on the AuthType. The user name is prefilled from the SSH user name for SSH types, from
 * the connection's stored value for other types, or from the string given to the second
 * constructor. okPressed copies the password characters and the typed user name into fields before
 * closing; the caller then reads them with getPassword and getStoredValue and can overwrite the
 * password with clearPassword. Cancel clears the password.
 */
package t3.utils.gui.dialogs;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.ConnectionInfoBase;
import app.utils.gui.LabeledTextField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class CredentialsDialog extends BaseDialog {
	/**
	 * Kept as a char array so clearPassword can overwrite it in place. Null until OK is pressed.
	 */
	private char[] password;
	private String title;
	private String message;
	/**
	 * Starts as the value used to prefill the user name; after OK it holds the typed user name.
	 */
	private String storedValue;
	private LabeledTextField userField;
	private Text passwordField;
	private final AuthType authType;

	public CredentialsDialog(final Shell parentShell, final String title, final String message,
                             final ConnectionInfoBase connectionInfoBase, final AuthType authType) {
		super(parentShell);

		// Blocking on open means open() returns only after the dialog closes, so the caller can
		// read the getters right away.
		this.setBlockOnOpen(true);
        this.title = title;
        this.message = message;
        this.authType = authType;

        // Both SSH types prefill from the SSH user name; every other type uses the connection's
        // stored value.
        if (authType == AuthType.SSH_USER_AND_PASSWORD || authType == AuthType.SSH_PRIVATE_KEY) {
            this.storedValue = connectionInfoBase.getSshUserName();
        } else {
            this.storedValue = connectionInfoBase.getStoredValue();
        }

        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    }

	public CredentialsDialog(final Shell parentShell, final String title, final String message,
							 final String storedValue, final AuthType type) {
		super(parentShell);

		this.setBlockOnOpen(true);
        this.title = title;
        this.message = message;
        // A null value becomes an empty string.
        this.storedValue = storedValue == null ? "" : storedValue;
        this.authType = type;

        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    }

	@Override
	protected Control createDialogArea(final Composite parent) {

		getShell().setText(title);

		final Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(450, 0).create());
		mainPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).spacing(10, 10).margins(10, 10).create());

		final Label messageLabel = new Label(mainPanel, SWT.NONE);
		messageLabel.setText(message);

		// CLIENT_CERTIFICATE has no user-name field, so userField stays null for it.
		// initializeValues and okPressed touch userField only when SwtUtils.isAlive(userField)
		// holds.
		if (authType != AuthType.CLIENT_CERTIFICATE) {
			final Label userNameLabel = new Label(mainPanel, SWT.NONE);
			userNameLabel.setText("User name (it will not be stored):");
			userField = new LabeledTextField(mainPanel, "");
			userField.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		}

		// "Password" is the default label. It changes to "Passphrase" for CLIENT_CERTIFICATE and
		// SSH_PRIVATE_KEY, and to "Secret Access Key" for MONGODB_AWS.
		final Label password = new Label(mainPanel, SWT.NONE);
		password.setText("Password (it will not be stored):");

		if (authType == AuthType.CLIENT_CERTIFICATE || authType == AuthType.SSH_PRIVATE_KEY) {
			password.setText("Passphrase (it will not be stored):");
        } else if (authType == AuthType.MONGODB_AWS) {
			password.setText("Secret Access Key (it will not be stored):");
		}

		passwordField = (Text) WidgetFactory2.PASSWORD_TEXT.create(mainPanel);
		passwordField.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		return mainPanel;
	}

	@Override
	protected void initializeValues() {
		// When a user name is known it is filled in and focus moves to the password field.
		if (storedValue != null && SwtUtils.isAlive(userField)) {
			userField.setText(storedValue);
			passwordField.setFocus();
		}

		super.initializeValues();
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void okPressed() {
		// getTextChars reads the text as a char array, so the password is never turned into a
		// String here.
		password = passwordField.getTextChars();

		if (SwtUtils.isAlive(userField)) {
			// Replaces storedValue with whatever the user typed, so getStoredValue returns the
			// edited name after OK.
			storedValue = userField.getTextControl().getText();
		}

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// The password can still be null here; clearPassword checks for that.
		clearPassword();
		super.cancelPressed();
	}

	public char[] getPassword() {
		return password;
	}

	public void clearPassword() {
		if (null != password) {
			// Overwrites with spaces and keeps the length. getPassword hands out this same array,
			// so callers holding it see the blanks.
			Arrays.fill(password, ' ');
		}
	}

	public String getStoredValue() {
		return storedValue;
	}
}
