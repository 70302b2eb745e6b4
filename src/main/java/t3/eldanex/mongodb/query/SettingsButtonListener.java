package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * The settings button of the root group: opens the settings menu below the button.
 */
class SettingsButtonListener extends SelectionAdapter {
  final QueryGroup group;
  final Menu menu;

  SettingsButtonListener(QueryGroup group, Menu menu) {
    this.group = group;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menu.setLocation(group.settingsBar.toDisplay(0, group.settingsBar.getSize().y));
    menu.setVisible(true);
  }
}
