package t3.utils.gui.images;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out the images of the named icons. The icon files are not shipped, so every icon is a
 * blank (fully transparent) placeholder; one image is shared per size and lives as long as the
 * display.
 */
public final class ImageRegistry {

    /** Edge in pixels of toolbar and tree icons. */
    static final int SMALL = 16;

    /** Edge in pixels of the large pictures (spinners, banners, registration pages). */
    static final int LARGE = 64;

    private static final Map<Integer, Image> BLANKS = new HashMap<>();

    private ImageRegistry() {
    }

    /** The image of the icon; null (no image) for no icon. */
    public static Image get(IconName icon) {
        return icon == null ? null : getImage(getPath(icon));
    }

    public static Image getImage(IconName icon) {
        return get(icon);
    }

    public static Image getIconImage(IconName icon) {
        return get(icon);
    }

    public static Image get(ImageKey key) {
        return getImage(key);
    }

    public static Image getImage(ImageKey key) {
        return getImage(pathOf(key.name()));
    }

    /** The image stored under the resource path that {@link #getPath} gives. */
    public static Image getImage(String path) {
        return blank(isLarge(path) ? LARGE : SMALL);
    }

    /** The resource path of the icon's image file. */
    public static String getPath(IconName icon) {
        return pathOf(icon.name());
    }

    public static String lookup(IconName icon) {
        return getPath(icon);
    }

    private static String pathOf(String name) {
        return "/icons/" + name + ".png";
    }

    private static boolean isLarge(String path) {
        return path.contains("64x64") || path.contains("Big") || path.contains("Registration");
    }

    /** The shared transparent image of the given edge, made on first use. */
    static synchronized Image blank(int size) {
        Image image = BLANKS.get(size);
        if (image == null || image.isDisposed()) {
            ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            data.alphaData = new byte[size * size];
            image = new Image(Display.getDefault(), data);
            BLANKS.put(size, image);
        }
        return image;
    }
}
