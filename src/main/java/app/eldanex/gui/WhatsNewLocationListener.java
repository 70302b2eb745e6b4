/*
 * Browser location listener for the news dialog: it cancels every navigation except about:blank,
 * closes the dialog's navigator on one special close location, lets certain video links load
 * inside the browser and hands other http or https links to the system. Other schemes are simply
 * cancelled.
 */
package app.eldanex.gui;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class WhatsNewLocationListener extends LocationAdapter {
	WhatsNewLocationListener (final WhatsNewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void changing(LocationEvent event) {
		// Cancelled by default; the checks below may allow it again.
		if (!event.location.equals("about:blank")) {
			event.doit = false;
		}
		if (event.location.equals("three://tutorial/close")) {
			// The close location is itself cancelled by the check above, so the browser never
			// loads it.
			dialog.getNavigator().close(true);
		}
		Logger.debug("Browser: location listener: {0}", event);
		if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
			// Only these video links load in the embedded browser; others stay cancelled here.
			if (event.location.contains("youtube") || event.location.contains("app-vendor.example/videos/")) {
				event.doit = true; // open in internal Browser
			} else {
				try {
					// A launch failure is logged, not rethrown, and the navigation stays
					// cancelled.
					Program.launch(event.location); // open in separate window
				} catch (Exception e) {
					Logger.error(e, "Failed to open a link from the What's new page.");
				}
			}
		}
	}
	
	final WhatsNewDialog dialog;
}
