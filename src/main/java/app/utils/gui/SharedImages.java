package app.utils.gui;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.SwtUtils;

/**
 * Loads images from class-path resources and makes small drawn images (colour swatches, icons
 * with an overlay). Every image is made once per path or look and shared for the life of the
 * program. A resource that isn't shipped gives the blank placeholder of {@link ImageRegistry}.
 */
public final class SharedImages {

    private static final Map<String, Image> IMAGES = new HashMap<>();

    private SharedImages() {
    }

    /** The image of the class-path resource (with or without a leading '/'). */
    public static synchronized Image loadImage(String path) {
        Image image = IMAGES.get(path);
        if (image == null || image.isDisposed()) {
            String resource = path.startsWith("/") ? path.substring(1) : path;
            try (InputStream in = SharedImages.class.getClassLoader().getResourceAsStream(resource)) {
                image = in == null ? ImageRegistry.getImage(path) : new Image(Display.getDefault(), in);
            } catch (Exception e) {
                Logger.warn(e, "Image {} can't be read", path);
                image = ImageRegistry.getImage(path);
            }
            IMAGES.put(path, image);
        }
        return image;
    }

    public static Image load(String path) {
        return loadImage(path);
    }

    /** True when the screen has more than 96 DPI, so that the @2x images are wanted. */
    public static boolean isHighDpi() {
        return SwtUtils.getScaleX() > 1.0;
    }

    /** A rectangle of the colour. */
    public static synchronized Image createColorImage(Color color, int width, int height) {
        String key = "color:" + color.getRGB() + ":" + width + "x" + height;
        Image image = IMAGES.get(key);
        if (image == null || image.isDisposed()) {
            image = new Image(Display.getDefault(), width, height);
            GC gc = new GC(image);
            try {
                gc.setBackground(color);
                gc.fillRectangle(0, 0, width, height);
            } finally {
                gc.dispose();
            }
            IMAGES.put(key, image);
        }
        return image;
    }

    public static Image createSwatch(Color color, int width, int height) {
        return createColorImage(color, width, height);
    }

    /** The base image with the overlay drawn over its bottom-right corner; the overlay alone without a base. */
    public static synchronized Image overlay(Image base, Image overlay) {
        if (base == null) {
            return overlay;
        }
        String key = "overlay:" + System.identityHashCode(base) + ":" + System.identityHashCode(overlay);
        Image image = IMAGES.get(key);
        if (image == null || image.isDisposed()) {
            Rectangle size = base.getBounds();
            Rectangle top = overlay.getBounds();
            image = new Image(Display.getDefault(), size.width, size.height);
            GC gc = new GC(image);
            try {
                gc.drawImage(base, 0, 0);
                gc.drawImage(overlay, Math.max(0, size.width - top.width), Math.max(0, size.height - top.height));
            } finally {
                gc.dispose();
            }
            IMAGES.put(key, image);
        }
        return image;
    }
}
