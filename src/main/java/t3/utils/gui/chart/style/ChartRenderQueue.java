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

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Renders JavaFX scenes to PNG images one after the other, on the display thread of the given
 * composite (the JavaFX thread of the embedded charts). Each scene is hosted in a zero-size JavaFX
 * frame inside the composite while it is rendered; creating that frame starts the JavaFX toolkit.
 */
public class ChartRenderQueue {
    private final Composite owner;
    private final PlaceholderComposite frame;

    public ChartRenderQueue(Composite owner) {
        this.owner = owner;
        this.frame = new PlaceholderComposite(this, owner, SWT.NONE);
    }

    /**
     * Queues one scene for rendering.
     *
     * @param scene builds the scene to render; empty for none
     * @param cancel once cancelled, scenes not yet rendered are skipped
     * @return the PNG bytes, or null when there was no scene or the render was skipped
     */
    public CompletableFuture<byte[]> submit(Supplier<Optional<Scene>> scene, CompletableFuture<?> cancel) {
        DeferredTask task = new DeferredTask(this, cancel);
        task.supplier = scene;
        owner.getDisplay().asyncExec(() -> render(task));
        return task.result;
    }

    @SuppressWarnings("unchecked")
    private void render(DeferredTask task) {
        try {
            if (task.isCancelled()) {
                task.result.complete(null);
                return;
            }
            task.result.complete(((Optional<Scene>) task.supplier.get()).map(s -> {
                frame.attachScene(s);
                return toPng(s.snapshot(null));
            }).orElse(null));
        } catch (Exception e) {
            task.result.completeExceptionally(e);
        }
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
