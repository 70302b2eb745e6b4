package t3.eldanex.gui.tabs;

import java.util.ArrayList;
import java.util.List;

/**
 * Option that may be toggled from a chart menu.
 */
class MenuOption {

	final String name, key;
	/**
	 * Options start selected; MenuOptionListener overwrites this from its menu item's check state.
	 */
	boolean selected = true;
	final boolean fixed;
	final List children = new ArrayList();

	MenuOption(String name, String key, boolean fixed) {
		this.name = name;
		this.key = key;
		this.fixed = fixed;
	}
}
