/*
 * A small dialog that takes a pasted login code and signs in with it through the given
 * LoginSession. OK starts an asynchronous sign-in instead of closing the dialog at once. When the
 * sign-in completes, the dialog either closes itself or re-enables OK and shows a red error label
 * so the user can retry. Cancel follows the default dialog handling.
 */
package t3.common.licensing.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.auth.LoginSession;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs.BaseDialog;

public class LoginCodeDialog extends BaseDialog {
	
	private final LoginSession loginService;
	
	private Text codeField = null;
	private Label errorLabel = null;
	
	protected boolean isResizable() {
		return false;
	}
	
	public LoginCodeDialog(Shell parentShell, LoginSession loginService) {
		super(parentShell);
		this.loginService = loginService;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText("Paste login code here");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite) super.createDialogArea(parent);
		top.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(5, 5).margins(5,5).build());

		codeField = new Text(top, SWT.BORDER);
		codeField.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(200, -1).build());
		
		// The label is created up front but hidden. A hidden control still keeps its grid cell, so
		// showing it later does not resize the dialog.
		errorLabel = new Label(top, SWT.NONE);
		errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
		errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
		errorLabel.setVisible(false);

		return top;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			final String code = codeField.getText().trim();
			// A blank or whitespace-only code is ignored silently: the dialog stays open and no
			// request is sent.
			if (code.isEmpty()) {
				return;
			}
			
			final Button okButton = getButton(IDialogConstants.OK_ID);
			// Disabling OK until the request finishes stops the user from starting a second
			// sign-in with the same or another code.
			okButton.setEnabled(false);
			errorLabel.setVisible(false);
				
			// The completion callback runs on whichever thread finishes the sign-in. Any widget
			// work is therefore posted back through SwtUtils.asyncExec rather than done directly
			// here.
			loginService.signInWithCode(code).whenComplete((v, e) -> {
				if (e == null) {
					SwtUtils.asyncExec(this::close);
				}
				else {
					SwtUtils.asyncExec(() -> {
						okButton.setEnabled(true);
						errorLabel.setVisible(true);
					});
				}
			});
		}
		else {
			super.buttonPressed(buttonId);
		}
	}

	
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Taking the first computed size as the minimum means the shell can never shrink below the
		// size that fits the field and the error label.
		getShell().setMinimumSize(getShell().getSize());
	}
}
