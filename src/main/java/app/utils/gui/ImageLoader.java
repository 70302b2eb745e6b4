package app.utils.gui;

import org.eclipse.swt.graphics.Image;

/**
 * Loads shared images from class-path resources; see {@link ImageLoader2}.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Image load(String path) {
        return ImageLoader2.loadImage(path);
    }

    public static Image getImage(String path) {
        return ImageLoader2.loadImage(path);
    }
}
