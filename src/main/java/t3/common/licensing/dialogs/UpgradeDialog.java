/*
 * The upgrade version of the edition dialog. It supplies marketing text and "Get a licence"
 * headers for each edition section built by EditionDialogBase. Its button bar has three buttons:
 * one returns to Free, and two open web pages in the browser through CompareEditionsListener and
 * UpgradeBuyListener.
 */
package t3.common.licensing.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.Edition;

public class UpgradeDialog extends EditionDialogBase {
	
	@Override
	protected String getTitle() {
		return "Power up Nimbus Query - Free up More Time";
	}

	@Override
	protected String getIntroText() {
		// The intro and detail strings are two halves of one sentence. EditionDialogBase places
		// them on consecutive labels, so the sentence continues on the next line.
		return "Access all the tools you need for as long as you need them. Basic and Pro editions are available";
	}

	@Override
	protected String getDetailText() {
		return "as either monthly or annual subscriptions. Nimbus Query Ultimate is available as an annual or multi-year license.";
	}

	@Override
	protected String getEditionName(Edition edition) {
		switch (edition) {
			case CORE: 		return "Get a Nimbus Query Basic licence"; 
			case PRO: 		return "Get a Nimbus Query Pro licence, including all of Basic";
			case ENTERPRISE:return "Get a Nimbus Query Ultimate licence, including all of Basic and Pro"; 
			// Only CORE, PRO and ENTERPRISE are asked for by EditionDialogBase. Any other edition
			// yields null.
			default: return null;
		}
	}

	public UpgradeDialog(Shell parentShell) {
		 super(parentShell);
		 setDialogTitle("Unlock More Features");
	}
		
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, "Return to Free edition", false);
		createSpacer(parent);
		// The compare and buy buttons reuse the HELP_ID and DETAILS_ID slots. Each one opens a URL
		// through its own selection listener.
		createButton(parent, IDialogConstants.HELP_ID, "Compare all editions", false).addSelectionListener(new CompareEditionsListener(this));
		createButton(parent, IDialogConstants.DETAILS_ID, "Buy a license", false).addSelectionListener(new UpgradeBuyListener(this));
	}
}
