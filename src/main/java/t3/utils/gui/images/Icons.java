package t3.utils.gui.images;

import org.eclipse.swt.graphics.Image;

/**
 * Short access to the icon images of {@link ImageRegistry}.
 */
public final class Icons {

    private Icons() {
    }

    public static Image get(IconName icon) {
        return ImageRegistry.get(icon);
    }

    public static Image getImage(IconName icon) {
        return ImageRegistry.get(icon);
    }
}
