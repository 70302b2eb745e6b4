package t3.common.licensing.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;

/**
 * Selection listener for the Buy button in the UpgradeDialog.
 *
 */
class UpgradeBuyListener extends SelectionAdapter {

	final UpgradeDialog owner;

	/**
	 * @param owner The UpgradeDialog that this selection listener is for
	 */
	UpgradeBuyListener(UpgradeDialog owner) {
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
		// Uses the same campaign as the comparison link. DisableTrialBuyListener uses a different
		// one, so the two buy paths can be told apart.
		Program.launch(ApplicationLinks.BUY.withCampaign("freetrialexpire").withMedium("dialog").withSource("inapp").toUrl());
	}

}
