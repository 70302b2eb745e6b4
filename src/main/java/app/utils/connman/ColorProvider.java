package app.utils.connman;

import org.eclipse.swt.graphics.Color;

import t3.sharing.Connection2;

public interface ColorProvider {

	/**
	 * Returning inherited leaves the default color unchanged.
	 */
	Color getForeground(Connection2 c, Color inherited);
	
}
