package t3.common.licensing.dialogs;

import org.eclipse.swt.graphics.Image;

/**
 * One feature of an edition as the edition dialogs list it: its icon and its name.
 */
class QueryCondition {

	private final Image icon;
	private final String text;

	QueryCondition(Image icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	Image getIcon() {
		return icon;
	}

	String getText() {
		return text;
	}
}
