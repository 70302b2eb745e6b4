package t3.utils.gui.chart.style.fx.convert;

import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * Stand-in for JavaFX's SWT image conversion (javafx.embed.swt.SWTFXUtils, package javafx-swt),
 * which no served package provides: copies the pixels of SWT image data into a JavaFX image.
 */
public final class ImageConverter {

    private ImageConverter() {
    }

    /**
     * @param data the SWT image data
     * @param image the image to write into when it has the same size, or null for a new one
     * @return the JavaFX image
     */
    public static WritableImage toFxImage(ImageData data, WritableImage image) {
        if (image == null || image.getWidth() != data.width || image.getHeight() != data.height) {
            image = new WritableImage(data.width, data.height);
        }
        PixelWriter writer = image.getPixelWriter();
        for (int y = 0; y < data.height; y++) {
            for (int x = 0; x < data.width; x++) {
                RGB rgb = data.palette.getRGB(data.getPixel(x, y));
                int alpha = data.alphaData != null || data.alpha != -1 ? data.getAlpha(x, y)
                        : data.transparentPixel != -1 && data.getPixel(x, y) == data.transparentPixel ? 0 : 255;
                writer.setArgb(x, y, alpha << 24 | rgb.red << 16 | rgb.green << 8 | rgb.blue);
            }
        }
        return image;
    }
}
