package t3.common.licensing.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;

/**
 * Selection listener for the Buy button in the DisableTrialDialog
 * @see DisableTrialDialog
 */
class DisableTrialBuyListener extends SelectionAdapter {

	final DisableTrialDialog owner;

	/**
	 * @param owner The DisableTrialDialog that this selection listener is for
	 */
	DisableTrialBuyListener(DisableTrialDialog owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Launch the link to buy a full product version in the default browser
	 * 
	 * @param e The SelectionEvent containing the details of the selection
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The "freedisabletrial" campaign keeps purchases started from this dialog apart from
		// those started in the upgrade dialog.
		Program.launch(ApplicationLinks.BUY.withCampaign("freedisabletrial").withMedium("dialog").withSource("inapp").toUrl());
	}

}
