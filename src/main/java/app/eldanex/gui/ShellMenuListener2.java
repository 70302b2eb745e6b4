package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class ShellMenuListener2 extends SelectionAdapter {
final MainController panel;
ShellMenuListener2(MainController panel) {
this.panel = panel;
}
/**
 * Logs the open with the "shellMenu" source before showing the validator.
 */
public void widgetSelected(SelectionEvent e) {
{Analytics.INSTANCE.logValidatorOpen("shellMenu");}
panel.appWindow.openValidator();
}
}
