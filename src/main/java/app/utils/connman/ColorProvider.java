/*
 * Lets a caller override a connection's foreground colour, given the colour it would otherwise
 * inherit.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Color;


public interface ColorProvider {

	Color getForeground(Connection2 c, Color inherited);
	
}
