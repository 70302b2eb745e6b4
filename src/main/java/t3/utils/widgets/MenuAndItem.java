/*
 * Immutable pairing of a menu with one of its items; the constructor throws NullPointerException
 * if either is null.
 */
package t3.utils.widgets;

import com.google.common.base.Preconditions;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuAndItem {
public final Menu menu;
public final MenuItem menuItem;
public MenuAndItem(Menu menu, MenuItem menuItem) {
	Preconditions.checkNotNull(menu);
	Preconditions.checkNotNull(menuItem);
	this.menu = menu;
	this.menuItem = menuItem;
}
}
