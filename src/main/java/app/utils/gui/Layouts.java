package app.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * Ready-made layouts for small composites.
 */
public final class Layouts {

	private Layouts() {
	}

	/**
	 * @return a grid layout with the given number of columns of unequal width
	 */
	public static GridLayout gridLayout(int columns) {
		return new GridLayout(columns, false);
	}
}
