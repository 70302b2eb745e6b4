package app.utils.connman;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The icon of a connection's server: a lock on it when the connection is read-only.
 */
public class ConnectionIcons {

	private ConnectionIcons() {
	}

	public static Image getIcon(boolean readOnly) {
		return ImageRegistry.get(readOnly ? IconName.OpenConnectionsTreeConnectionLock : IconName.Server);
	}

	public static Image getServerIcon(boolean readOnly) {
		return getIcon(readOnly);
	}

	public static Image getLockIcon(boolean readOnly) {
		return getIcon(readOnly);
	}

	public static Image lockIcon(boolean readOnly) {
		return getIcon(readOnly);
	}

	public static Image image(boolean readOnly) {
		return getIcon(readOnly);
	}
}
