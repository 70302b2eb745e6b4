package t3.utils.gui.dialogs;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;

/**
 * Calls a script function of the page once the browser has loaded it; it registers itself with
 * the browser.
 */
class BrowserLoadListener extends ProgressAdapter {
    final MarkupViewerDialog dialog;
    final Browser browser;
    final String function;

    BrowserLoadListener(MarkupViewerDialog dialog, Browser browser, String function) {
        this.dialog = dialog;
        this.browser = browser;
        this.function = function;
        browser.addProgressListener(this);
    }

    @Override
    public void completed(ProgressEvent event) {
        browser.execute(function + "();");
    }
}
