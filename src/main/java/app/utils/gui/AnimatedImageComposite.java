/*
 * Plays a multi-frame image, such as an animated GIF, inside a composite. load fills an
 * ImageLoader, and startAnimation runs a background thread that advances frameIndex, sleeps for
 * each frame's delay and posts a redraw to the UI thread. paintFrame then draws the current frame
 * scaled to the size given in setSize. A lock serialises start and stop, and disposal of the
 * widget stops the thread.
 */
package app.utils.gui;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;

public class AnimatedImageComposite extends Composite {

    private final ImageLoader imageLoader = new ImageLoader();

    private NamedThread animationThread;

    private ReentrantLock lock = new ReentrantLock();

    /**
     * frameIndex and animating are written by the animation thread and read by paintFrame on the
     * UI thread. drawWidth and drawHeight stay 0 until setSize is called.
     */
    protected int frameIndex = 0;
    protected int drawWidth  = 0;
    protected int drawHeight = 0;
    protected boolean animating = false;
    protected final Display display;

    public AnimatedImageComposite(Composite parent, int style) {
        super(parent, style);
        this.display = parent.getDisplay();

        addDisposeListener((e) -> stop());
        addPaintListener(this::paintFrame);
    }

    protected void paintFrame(PaintEvent event) {
        // Nothing is drawn before the thread sets animating or after stop clears it.
        if (!animating)
            return;

        // The Image is built per paint from the current frame data and disposed right after
        // drawing, so no native image outlives the paint event. Source bounds are stretched to
        // drawWidth by drawHeight.
        Image image = new Image(display, imageLoader.data[frameIndex]);
        Rectangle bounds = image.getBounds();
        event.gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, bounds.x, bounds.y, drawWidth, drawHeight);
        image.dispose();
    }

    /**
     * startAnimation reads frames from the data loaded here, so load has to come first.
     */
    public void load(InputStream stream) {
        this.imageLoader.load(stream);
    }

    public void startAnimation() {
        lock.lock();
        setVisible(true);
        try {
            // A finished thread cannot be started again, so a terminated one is dropped and a new
            // one is built.
            if (animationThread != null && animationThread.getState() == Thread.State.TERMINATED) {
                animationThread = null;
            }
            if (animationThread == null) {
                animationThread = new NamedThread(() -> {
                    animating = true;
                    while (animating) {
                        // The index advances before the sleep. With 3 frames, starting from 0, it
                        // shows 1, 2, 0, 1 and so on.
                        frameIndex = (frameIndex == getImageLoader().data.length - 1)
                            ? 0
                            : (frameIndex + 1);

                        try {
                            // Frame delays are in hundredths of a second, so a delayTime of 5
                            // sleeps 50 ms. An interrupt from stop makes sleep throw, which ends
                            // the loop.
                            Thread.sleep(10 * getImageLoader().data[frameIndex].delayTime);
                        } catch (Exception e) {
                            break; // Exit thread
                        }

                        if (!display.isDisposed()) {
                            // redraw must run on the UI thread, so it is posted with asyncExec.
                            // The widget may be disposed or hidden by the time it runs, hence the
                            // check.
                            display.asyncExec(() -> {
                                if (!isDisposed() && isVisible()) {
                                    redraw();
                                }
                            });
                        }
                    }
                }, "AnimatedGif::animateThread");
            }

            // A thread that is already running is left alone, so repeated calls start only one.
            if (animationThread.isAlive()) {
                return;
            }

            animationThread.start();
        } finally {
            lock.unlock();
        }
    }

    protected ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void stop() {
        this.lock.lock();
        try {
            this.animating = false;
            // animating is always cleared, but the thread is interrupted and the widget hidden
            // only when a thread is alive.
            if (this.animationThread != null && animationThread.isAlive()) {
                this.animationThread.interrupt();
                this.animationThread = null;
                this.setVisible(false);
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setLayoutData(
            GridDataBuilder.builder()
                .hint(width, height)
                .build());
        // The stored layout hint uses the raw size, while drawing uses the display-scaled size.
        this.drawWidth  = SwtUtils.scaleX(width);
        this.drawHeight = SwtUtils.scaleY(height);
    }
}
