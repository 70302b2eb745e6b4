package t3.utils.gui.images;

import org.eclipse.swt.graphics.Image;

/**
 * Short access to the icon images of {@link ImageRegistry}.
 */
public final class Images {

    private Images() {
    }

    public static Image get(IconName icon) {
        return ImageRegistry.get(icon);
    }

    public static Image get(ImageKey key) {
        return ImageRegistry.getImage(key);
    }

    public static Image getImage(IconName icon) {
        return ImageRegistry.get(icon);
    }
}
