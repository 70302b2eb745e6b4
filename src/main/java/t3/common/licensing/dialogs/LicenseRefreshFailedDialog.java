/*
 * Explains to the user that the local license key could not be refreshed for some time. It lays
 * out paragraphs as wrapping links separated by fixed-height spacers, with one bold statement, a
 * two-item bullet list of likely causes and a support link. Everything is built into the content
 * area that TrialDialogBase provides.
 */
package t3.common.licensing.dialogs;

import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.ApplicationLinks;
import t3.utils.widgets.GridLayoutBuilder;
import app.utils.gui.LayoutConfigurer;
import app.utils.gui.BulletList;
import app.utils.gui.CssUrlRegistry;
import t3.utils.widgets.GridDataBuilder;

public class LicenseRefreshFailedDialog extends TrialDialogBase {

	public LicenseRefreshFailedDialog(Shell parentShell, String title) {
		super(parentShell, title);
	}
	
	@Override
	protected Control createControl(final Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutBuilder.fillDefaults().build());
		// A width hint of 500 with -1 for height sets the wrap width of the text, so the
		// paragraphs wrap at about 500 pixels and grow downward as needed.
		content.setLayoutData(GridDataBuilder.swtDefaults().hint(500, -1).build());
		
		addLink(content, 
			"Nimbus Query needs to keep your local license key up to date by periodically "
			+ "contacting the license portal where your license information is centrally stored. "
			+ "In this way Nimbus Query can seamlessly pick up changes such as "
			+ "upgrades or extensions to your license, but also ensure that your license "
			+ "hasn't been revoked or your seat assigned to someone else.");
		addSpacer(content, 10);
		
		Link statement = addLink(content, 
			"You're seeing this message because it hasn't been possible to "
			+ "update the local license information for some time now.");
		// The bold font comes from the JFace font registry, derived from the default font, so it
		// matches the rest of the dialog apart from its weight.
		statement.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		addSpacer(content, 10);
		
		addLink(content, "The most likely causes of this issue are:");
		addSpacer(content, 5);
		
		// Each bullet is one CssUrlRegistry entry built from plain text. BulletList.create
		// receives them in display order.
		BulletList.create(content, 
			Lists.newArrayList(new LayoutConfigurer[] {
				new CssUrlRegistry("This machine cannot reach the Internet."), 
				new CssUrlRegistry("A firewall, proxy or other entity is blocking "
					+ "communication with the license manager.")
		}));
		addSpacer(content, 10);
		
		// The support link is built by chaining campaign, medium and content parameters onto
		// ApplicationLinks.SUPPORT. toAnchor then produces anchor markup, which the Link widget
		// renders as a clickable phrase inside the sentence.
		addLink(content, 
			"Please make sure that you have a working connection to the Internet "
			+ "and then press \"Refresh license info\". If that doesn't solve your issue, "
			+ "you can " + ApplicationLinks.SUPPORT.withCampaign("license-manager")
			.withMedium("dialog").withContent("expired-usage-token").toAnchor("reach our support team") + ".");
		addSpacer(content, 10);
			
		addLink(content, 
			"Note that an uninterrupted connection is not required for working "
			+ "with Nimbus Query. However, occasional "
			+ "connectivity is necessary so that your license can be kept up to date.");
		
		return content;
	}




}
