/*
 * Notification kinds, each tied to an icon from the shared image registry. The icons load once,
 * when the enum is first used.
 */
package t3.utils.gui.notification;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

public enum NotificationType {
	INFO(ImageRegistry.getImage(IconName.Info)),
	WARNING(ImageRegistry.getImage(IconName.Warning)),
	SUCCESS(ImageRegistry.getImage(IconName.Success)),
	/**
	 * ERROR uses the Cancel icon.
	 */
	ERROR(ImageRegistry.getImage(IconName.Cancel)),
	/**
	 * SURVEY and APP_UPDATE share the Info icon with INFO, so they look the same.
	 */
	SURVEY(ImageRegistry.getImage(IconName.Info)),
	APP_UPDATE(ImageRegistry.getImage(IconName.Info));

	private final Image icon;

	NotificationType(Image icon) {
		this.icon = icon;
	}

	public Image getIcon() {
		return icon;
	}
}
