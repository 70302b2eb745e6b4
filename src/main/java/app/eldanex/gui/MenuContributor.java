package app.eldanex.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * Adds its items to a menu each time the menu is built.
 */
interface MenuContributor
{
	void contribute(Menu menu);
}
