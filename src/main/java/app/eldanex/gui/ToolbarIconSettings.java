/*
 * Holds the toolbar's icon size and text visibility as static state, and saves each accepted
 * change to AppPreferences straight away.
 */
package app.eldanex.gui;

import t3.utils.preferences.AppPreferences;

public class ToolbarIconSettings {
	static IconSize iconSize = IconSize.LARGE_ICONS;
	static boolean showText = true;

	static private final int largePadding = 37;
	static private final int smallPadding = 17;

	static int getIconSizeWithPadding() {
		// The padding depends on text visibility: the icon size plus 37 while text is shown, plus
		// 17 while it is hidden.
		return iconSize.getSize() + (showText ? largePadding : smallPadding);
	}

	public static boolean isTextVisible() {
		return showText;
	}

	public static boolean isIconsHidden() {
		return iconSize == IconSize.NO_ICONS;
	}

	static boolean isTextHidden() {
		return !showText;
	}

	static void setIconSize(IconSize size) {
		// Refuses any size change while icons and text are both hidden.
		if (isIconsHidden() && isTextHidden()) {
			return;
		}

		iconSize = size;
		AppPreferences.getInstance().putIconSize(size.getSize());
		AppPreferences.getInstance().save();
	}

	static void setTextVisible(boolean show) {
		// Hiding the text is refused while icons are hidden; showing it is always allowed.
		if (!show && isIconsHidden()) {
			return;
		}

		showText = show;
		AppPreferences.getInstance().putShowText(show);
		AppPreferences.getInstance().save();
	}
}
