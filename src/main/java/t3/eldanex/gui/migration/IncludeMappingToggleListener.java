/*
 * Handles a check-style menu item: on each selection it reads the item's new checked state, swaps
 * its icon between the toggled and plain include-mapping images, and passes that state to the
 * mapping actions.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class IncludeMappingToggleListener extends SelectionAdapter {
  final MenuItem menuItem;
  final MappingActions actions;

  IncludeMappingToggleListener(MappingActions mappingActions, MenuItem item) {
    actions = mappingActions;
    menuItem = item;
  }

  public void widgetSelected(SelectionEvent e) {

    boolean selected = menuItem.getSelection();
    menuItem.setImage(ImageRegistry.get(selected ? IconName.IncludeMappingToggled : IconName.IncludeMapping));
    actions.setIncluded(selected);
  }

}
