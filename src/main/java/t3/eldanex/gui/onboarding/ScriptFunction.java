package t3.eldanex.gui.onboarding;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

import t3.utils.keystore.KeyStore;
import t3.utils.keystore.KeyStoreMode;

/**
 * Creating an instance registers it with the browser. The welcome page calls it once loaded, and
 * it sends the page its starting step (the key store step only while the default key store is
 * in use), the step numbers, keyboard navigation and the imported and added connections.
 */
class ScriptFunction extends BrowserFunction {

	final WelcomeTab tab;

	ScriptFunction(WelcomeTab tab, Browser browser, String name) {
		super(browser, name);
		this.tab = tab;
	}

	@Override
	public Object function(Object[] arguments) {
		if (tab.importedConnections == null) {
			tab.importedConnections = new ArrayList<>();
		}
		StringBuilder script = new StringBuilder();
		tab.startingStep(script, KeyStore.current().getMode() == KeyStoreMode.DefaultKeyStore);
		tab.setStepNumbers(script);
		tab.setKeyboardNavigation(script);
		tab.updateImportedConnections(script);
		tab.updateAddedConnections(script);
		tab.runScript(script.toString());
		return null;
	}
}
