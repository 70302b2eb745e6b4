/*
 * Asks for a new password twice and keeps it as a char array once the user confirms. The caller
 * supplies the title and the OK label. OK stays disabled until both fields hold the same non-empty
 * text, and okPressed checks this again before copying the password. Extra buttons from
 * createExtraButtons are created before OK and Cancel.
 */
package t3.utils.keystore.dialog;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.gui.dialogs.BaseDialog;

public class PasswordDialog extends BaseDialog {
	/**
	 * Stays null until OK is accepted. getPassword returns this same array, so a caller can
	 * overwrite it after use, as KeyStoreEncryptionGuard does.
	 */
	protected char[] password;
	protected String title;
	protected String okLabel;
	protected Button okButton;
	protected NewPasswordFields passwordFields;

	public PasswordDialog(Shell parentShell, String title, String okLabel) {
		super(parentShell);
		this.title = title;
		this.okLabel = okLabel;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control c = super.createButtonBar(parent);
		c.setLayoutData(GridDataBuilder.swtDefaults()
			.align(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.create());
		return c;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createExtraButtons(parent);
		createButton(parent, OK, okLabel, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		// okButton must be set here, because the modify listener created in createDialogArea reads
		// it on every keystroke.
		okButton = getButton(OK);
		okButton.setEnabled(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Keeps the dialog at least 600 by 150 pixels.
		container.setLayoutData(GridDataBuilder.fillDefaults()
			.minSize(600, 150)
			.grab(true, true)
			.create());
		container.setLayout(GridLayoutBuilder.fillDefaults()
			.numColumns(1)
			.equalWidth(false)
			.margins(10, 10, 0, 0)
			.create());
		passwordFields = new NewPasswordFields(container);
		passwordFields.setLayoutData(GridDataBuilder.fillDefaults()
			.indent(0, 20)
			.grab(true, false)
			.create());
		// the OK button is only enabled while both fields hold the same non-empty password
		ModifyListener modifyListener = ev -> {
			okButton.setEnabled(
				!Strings.isNullOrEmpty(passwordFields.passwordText.getText())
					&& Objects.equals(passwordFields.passwordText.getText(), passwordFields.confirmPasswordText.getText()));
		};
		passwordFields.passwordText.addModifyListener(modifyListener);
		passwordFields.confirmPasswordText.addModifyListener(modifyListener);
		return container;
	}

	@Override
	protected void okPressed() {
		// Checked again so the password is taken only while the two fields match.
		if (!okButton.isEnabled()) {
			return;
		}
		// The first field is used, since OK can only be enabled while it equals the confirmation
		// field.
		password = passwordFields.passwordText.getText().toCharArray();
		super.okPressed();
	}

	public char[] getPassword() {
		return password;
	}

}
