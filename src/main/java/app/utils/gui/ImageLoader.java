package app.utils.gui;

import org.eclipse.swt.graphics.Image;

/**
 * Loads shared images from class-path resources; see {@link SharedImages}.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Image load(String path) {
        return SharedImages.loadImage(path);
    }

    public static Image getImage(String path) {
        return SharedImages.loadImage(path);
    }
}
