package t3.utils.gui.chart.style;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import javafx.scene.Scene;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.widgets.Composite;

/**
 * Renders JavaFX scenes to PNG images one after the other, on the display thread of the given
 * composite (the JavaFX thread of the embedded charts).
 */
public class ChartRenderQueue {
    private final Composite owner;

    public ChartRenderQueue(Composite owner) {
        this.owner = owner;
    }

    /**
     * Queues one scene for rendering.
     *
     * @param scene builds the scene to render; empty for none
     * @param cancel once cancelled, scenes not yet rendered are skipped
     * @return the PNG bytes, or null when there was no scene or the render was skipped
     */
    public CompletableFuture<byte[]> submit(Supplier<Optional<Scene>> scene, CompletableFuture<?> cancel) {
        CompletableFuture<byte[]> result = new CompletableFuture<>();
        owner.getDisplay().asyncExec(() -> {
            try {
                if (cancel.isCancelled()) {
                    result.complete(null);
                    return;
                }
                result.complete(scene.get().map(s -> toPng(s.snapshot(null))).orElse(null));
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result;
    }

    private static byte[] toPng(WritableImage image) {
        int w = (int) image.getWidth();
        int h = (int) image.getHeight();
        BufferedImage buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        PixelReader reader = image.getPixelReader();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                buffer.setRGB(x, y, reader.getArgb(x, y));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(buffer, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
