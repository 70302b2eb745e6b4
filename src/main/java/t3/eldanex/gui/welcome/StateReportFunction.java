package t3.eldanex.gui.welcome;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/** Browser function added to Web tab allowing Web engine report on its state. */
class StateReportFunction extends BrowserFunction {

    final WelcomeTabWeb tab;

    StateReportFunction(WelcomeTabWeb tab, Browser browser, String name) {
        super(browser, name);
        this.tab = tab;
    }
    
    /** Gather info about different aspects of UI state and send that data to Web engine. */
    @Override
    public Object function(Object[] arguments) {
        // A call that arrives after this function was disposed gets no answer, and no state update
        // is posted.
        if (isDisposed()) {
            return null;
        }

        Display display = tab.getDisplay();
        if (display.isDisposed()) {
            return null;
        }

        StringBuilder stateBuilder = new StringBuilder();

        tab.appendLicenseState(stateBuilder);
        tab.appendQuickstartProgress(stateBuilder);
        tab.appendConnectionsState(stateBuilder);
        tab.appendFeaturesState(stateBuilder);
        tab.appendPreferencesState(stateBuilder);
        tab.appendUiState(stateBuilder);

        // propagate state to web page
        Logger.debug(stateBuilder.toString());
        // The state is complete before the task is posted. The update runs later on the UI thread
        // and is dropped if the page has not finished loading by then.
        display.asyncExec(() -> {
            if (tab.isPageLoaded()) {
                tab.updatePageState(stateBuilder.toString());
            }
        });

        return null;
    }
}
