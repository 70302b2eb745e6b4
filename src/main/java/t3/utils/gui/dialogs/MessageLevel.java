package t3.utils.gui.dialogs;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * Message severity levels: each pairs an icon, looked up from ImageRegistry once when the enum
 * initialises, with whether OK may be enabled, which errors disallow and warnings allow.
 */
public enum MessageLevel
{
	ERROR(IconName.Error, false),
	WARNING(IconName.Warning, true);

	private final Image icon;
	private final boolean okEnabled;

	private MessageLevel(IconName iconName, boolean okEnabled)
	{
		this.icon = ImageRegistry.getImage(iconName);
		this.okEnabled = okEnabled;
	}

	public Image getMessageIcon()
	{
		return icon;
	}

	public boolean isOkEnabled()
	{
		return okEnabled;
	}
}
