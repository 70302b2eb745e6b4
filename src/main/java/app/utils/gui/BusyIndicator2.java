package app.utils.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * A spinning busy indicator. It runs between {@link #start()} and {@link #stop()}; a tab that
 * owns one pauses it while the tab is not shown ({@link #deactivate()}) and resumes it when the
 * tab comes back ({@link #activate()}). The animation frames are blank placeholders.
 */
public class BusyIndicator2 extends AnimatedImageComposite {

    private final int edge;
    private boolean running;
    private boolean active = true;

    /**
     * @param edge width and height of the indicator in pixels at 96 DPI
     */
    public BusyIndicator2(Composite parent, int style, int edge) {
        super(parent, style);
        this.edge = edge;
        load(new ByteArrayInputStream(placeholderFrames(edge)));
        setSize(edge, edge);
    }

    /** Two blank frames of the given edge as an animated GIF, 100 ms each. */
    private static byte[] placeholderFrames(int edge) {
        PaletteData palette = new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)});
        ImageData[] frames = new ImageData[2];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new ImageData(edge, edge, 1, palette);
            frames[i].transparentPixel = 0;
            frames[i].delayTime = 10;
        }
        ImageLoader loader = new ImageLoader();
        loader.data = frames;
        loader.logicalScreenWidth = edge;
        loader.logicalScreenHeight = edge;
        loader.repeatCount = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        loader.save(out, SWT.IMAGE_GIF);
        return out.toByteArray();
    }

    /** Hides the indicator until it is started. */
    public void prepare() {
        setSize(edge, edge);
        setVisible(false);
    }

    /** Shows and animates the indicator (once its tab is shown, if it is paused). */
    public void start() {
        running = true;
        if (active) {
            startAnimation();
        }
    }

    /** Stops and hides the indicator. */
    @Override
    public void stop() {
        running = false;
        super.stop();
    }

    /** Its tab is shown: a started indicator animates again. */
    public void activate() {
        active = true;
        if (running) {
            startAnimation();
        }
    }

    /** Its tab is hidden: the animation pauses. */
    public void deactivate() {
        active = false;
        boolean wasRunning = running;
        super.stop();
        running = wasRunning;
    }

    /** Its tab is previewed: a started indicator shows until the preview ends. */
    public void highlight() {
        if (running) {
            startAnimation();
        }
    }
}
