/*
 * Tells the user that they are listed on a license but have no seat assigned. It explains the role
 * they need, links to the License Manager, and notes that Free features remain available. Four
 * wrapping paragraphs are separated by 10-pixel spacers in the content area that TrialDialogBase
 * supplies.
 */
package t3.common.licensing.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.ApplicationLinks;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SeatUnassignedDialog extends TrialDialogBase {
	
	private String m = null;

	public SeatUnassignedDialog(Shell parentShell, String title) {
		super(parentShell, title);
	}

	public void setMessage(String message) {
		m = message;
	}
	
	@Override
	protected Control createControl(final Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutBuilder.fillDefaults().build());
		content.setLayoutData(GridDataBuilder.swtDefaults().hint(500, -1).build());
		
		addLink(content, "You are listed as a user of this license, but have no seat assigned.");
		addSpacer(content, 10);
		
		addLink(content, "This is probably because you're the owner of this license and are not assigned to the 'User' role. "
				+ "You need the 'User' role in order to use Nimbus Query with this license.");
		addSpacer(content, 10);
		
		// toAnchor turns the License Manager link into anchor markup, so the Link widget shows the
		// phrase "License Manager" as a clickable part of the sentence.
		addLink(content, "You can manage your license through our "
				+ ApplicationLinks.LICENSE_MANAGER.toAnchor("License Manager") + ".");
		addSpacer(content, 10);
		
		addLink(content, "Until then, you will have access to all Nimbus Query Free features.");
		
		return content;
	}

}
