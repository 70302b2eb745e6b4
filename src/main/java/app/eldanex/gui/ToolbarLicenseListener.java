/*
 * Handles the toolbar license button in two ways, depending on the license state. When the license
 * is disabled, it clears the tampered mark, reloads the license and refreshes the window's license
 * display. Otherwise it opens an upgrade dialog over the toolbar's shell. Both paths first hide
 * the tooltip and log the click, each under its own feature id.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import t3.common.license.LicenseManager;
import t3.common.licensing.dialogs.UpgradeDialog;
import app.utils.AppInfo;
import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class ToolbarLicenseListener extends SelectionAdapter {
	final LicenseManager license;
	final ToolBar toolBar;
	
	ToolbarLicenseListener(LicenseManager license,ToolBar toolBar) {
		this.license = license;
		this.toolBar = toolBar;
	}
	public void widgetSelected(SelectionEvent e) {
		if (license.isDisabled()) {
			GlobalToolbarHost.hideTooltip();
			Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.RESUME_TRIAL.getId());
			license.setTampered(false);
			AppInfo.reloadLicense();
			GlobalToolbarHost.appWindow.refreshLicenseState();
		} else {
			GlobalToolbarHost.hideTooltip();
			Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.WANT_MORE.getId());
			final UpgradeDialog dlg = new UpgradeDialog(toolBar.getShell());
			dlg.open();
		}
	}		
}
