/*
 * Handles a click on the toolbar's feedback item: it hides the toolbar tooltip first, logs the
 * click under the feedback feature's id, then opens the contact URL with the platform's default
 * program.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;
import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

/**
 * The toolbar's feedback item: opens the contact page in the browser.
 */
class FeedbackAction extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.FEEDBACK.getId());
		Program.launch(ApplicationLinks.CONTACT.getUrl());
	}
}
