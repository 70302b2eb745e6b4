package app.utils.docsview;

import java.util.Optional;

import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;
import t3.utils.gui.images.ImageRegistry;

/**
 * Icons for the types of document fields, each kept as an image file named after the type under
 * the registry's prefix, such as "treeTypeIcons/STRING.png".
 */
public abstract class IconRegistry {

	/**
	 * The resource folder of the icons, ending in "/".
	 */
	protected abstract String getIconPrefix();

	/**
	 * The icon of the type; empty for no type.
	 */
	public Optional<Image> iconFor(FieldType type) {
		if (type == null) {
			return Optional.empty();
		}
		return Optional.of(ImageRegistry.getImage("/" + getIconPrefix() + type.name() + ".png"));
	}
}
