package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.program.Program;

import t3.utils.gui.diagnostics.DialogLauncher;
import t3.utils.gui.license.profile.PreferenceCategory;

/**
 * Follows the links of the banner strip's messages: the licence action link opens the profile
 * and licence preferences, any other link opens in the browser.
 */
class BannerLinkHandler implements Consumer
{
	private static final String OPEN_LICENSE_MANAGER = "://openLicenseManager";

	final AppWindow appWindow;

	BannerLinkHandler(AppWindow appWindow)
	{
		this.appWindow = appWindow;
	}

	@Override
	public void accept(Object link)
	{
		String href = (String) link;
		if (href == null || href.isEmpty())
			return;
		if (href.endsWith(OPEN_LICENSE_MANAGER))
			DialogLauncher.showDialogFor(appWindow.getShell(), PreferenceCategory.PROFILE_AND_LICENSE);
		else
			Program.launch(href);
	}
}
