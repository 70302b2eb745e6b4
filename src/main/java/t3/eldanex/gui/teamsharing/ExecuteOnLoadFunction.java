/*
 * Exposes a JavaScript function under the given name to pages in the given browser; a call runs
 * the tab's runOnLoad with an empty string and returns null to the script.
 */
package t3.eldanex.gui.teamsharing;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class ExecuteOnLoadFunction extends BrowserFunction {

	final TeamSharingTab tab;

	ExecuteOnLoadFunction(TeamSharingTab tab, Browser browser, String name) {
		super(browser, name);
		this.tab = tab;
	}

	@Override
	public Object function(Object[] arguments) {
		tab.runOnLoad("");
		return null;
	}
}
