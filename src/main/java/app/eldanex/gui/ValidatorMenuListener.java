/*
 * On selection from the shell menu, logs a validator-open analytics event tagged shellMenu, then
 * opens the validator in the application window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class ValidatorMenuListener extends SelectionAdapter {
final MainController panel;
ValidatorMenuListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
{Analytics.INSTANCE.logValidatorOpen("shellMenu");}
panel.appWindow.openValidator();
}
}
