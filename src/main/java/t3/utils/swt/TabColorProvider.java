package t3.utils.swt;

import org.eclipse.swt.graphics.Color;

/**
 * Tab content that gives its tab a colour, e.g. from the colour scheme of its connection.
 */
public interface TabColorProvider {

	/**
	 * @return the colour of the tab, or null for the default
	 */
	Color getColor();
}
