/*
 * On selection, logs a validator open from "connectionTree", then asks the tree's window to open
 * the validator.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class ValidatorOpenListener extends SelectionAdapter
{
	final ConnectionTree context;

	ValidatorOpenListener(ConnectionTree context)
	{
		this.context = context;
	}

	public void widgetSelected(SelectionEvent event)
	{
		Analytics.INSTANCE.logValidatorOpen("connectionTree");
		context.appWindow.openValidator();
	}
}
