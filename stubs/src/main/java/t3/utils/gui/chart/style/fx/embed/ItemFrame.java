package t3.utils.gui.chart.style.fx.embed;

import javafx.application.Platform;
import javafx.scene.Scene;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for JavaFX's SWT host canvas (javafx.embed.swt.FXCanvas, package javafx-swt), which no
 * served package provides. It holds the JavaFX scene it is given and takes the scene's preferred
 * size in SWT layouts, but does not draw it. Creating the first one starts the JavaFX platform, as
 * the chart nodes that go into its scene need the toolkit; like the host canvas, it makes the SWT
 * thread the JavaFX thread (embedded mode), so that the two toolkits don't both run a GTK loop.
 */
public class ItemFrame extends Canvas {
    private static boolean started;
    private Scene scene;

    public ItemFrame(Composite parent, int style) {
        super(parent, style);
        startPlatform();
    }

    private static synchronized void startPlatform() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("javafx.embed.isEventThread", "true");
        Platform.setImplicitExit(false);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyRunning) {
            // the toolkit was started elsewhere
        }
    }

    public void attachScene(Scene scene) {
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        if (scene == null || scene.getRoot() == null) {
            return super.computeSize(wHint, hHint, changed);
        }
        int w = wHint != -1 ? wHint : (int) Math.ceil(scene.getRoot().prefWidth(-1));
        int h = hHint != -1 ? hHint : (int) Math.ceil(scene.getRoot().prefHeight(-1));
        return new Point(w, h);
    }
}
