/*
 * Submits three scene suppliers to a ChartRenderQueue bound to a Shell, all under one report
 * future, and pumps the display until their results complete. A scene becomes PNG bytes and an
 * empty Optional gives null. Once the report is cancelled, a queued supplier is never called and
 * its result is null.
 */
package t3.utils.gui.chart.style;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.scene.Scene;
import javafx.scene.layout.Pane;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The render queue of the report charts: each scene becomes a PNG image on the display thread,
 * and once the report is cancelled the scenes not yet rendered are skipped.
 */
class ChartRenderQueueTest {

    @Test
    void rendersScenesToPngAndSkipsThemOnceCancelled() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        ChartRenderQueue queue = new ChartRenderQueue(shell);
        CompletableFuture<Object> report = new CompletableFuture<>();

        CompletableFuture<byte[]> image = queue.submit(() -> Optional.of(new Scene(new Pane(), 20, 10)), report);
        CompletableFuture<byte[]> none = queue.submit(Optional::empty, report);
        while (!none.isDone()) {
            display.readAndDispatch();
        }
        // A one-element array lets the lambda record whether it ran.
        boolean[] built = new boolean[1];
        CompletableFuture<byte[]> skipped = queue.submit(() -> {
            built[0] = true;
            return Optional.of(new Scene(new Pane(), 20, 10));
        }, report);
        // The report is cancelled before the display is pumped, so the third job is still waiting
        // when the cancellation takes effect.
        report.cancel(false);
        while (!skipped.isDone()) {
            display.readAndDispatch();
        }
        shell.dispose();

        // A PNG file starts with byte 0x89 followed by "PNG".
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(image.join(), 4));
        assertNull(none.join());
        assertNull(skipped.join());
        assertFalse(built[0]);
    }
}
