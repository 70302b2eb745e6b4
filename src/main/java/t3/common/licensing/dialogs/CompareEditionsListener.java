package t3.common.licensing.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;

/**
 * Opens the product comparison page in the default browser
 *
 */
class CompareEditionsListener extends SelectionAdapter {

	final UpgradeDialog owner;

	/**
	 * @param owner The UpgradeDialog that this selection listener is for
	 */
	CompareEditionsListener(UpgradeDialog owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Opens the product comparison web page url in the default browser
	 * 
	 * @param e The SelectionEvent containing the details of the selection
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Tags the comparison page with the same campaign as the upgrade buy link, marking the
		// upgrade dialog as the source.
		Program.launch(ApplicationLinks.COMPARE_EDITIONS.withCampaign("freetrialexpire").withMedium("dialog").withSource("inapp").toUrl());
	}

}
