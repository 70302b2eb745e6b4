/*
 * Toolbar click handler: it hides the toolbar tooltip, logs the click under the IntelliShell
 * feature id, then opens IntelliShell, passing "globalToolbar".
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class GlobalToolbarIntelliShellListener extends SelectionAdapter
{
	public void widgetSelected(SelectionEvent event)
	{
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.INTELLISHELL.getId());
		GlobalToolbarHost.appWindow.openIntelliShell("globalToolbar");
	}
}
