package app.utils.gui;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A clock that shows how long an operation has run (or how long until a deadline), as
 * H:MM:SS, with milliseconds when asked.
 */
public class ElapsedTimeClock extends Composite {

    private final Label label;
    private LocalDateTime startTime;
    private boolean showMillis;

    public ElapsedTimeClock(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        label = new Label(this, SWT.NONE);
    }

    /** The widget, ready for use. */
    public ElapsedTimeClock build() {
        setElapsed(Duration.ZERO, false);
        return this;
    }

    public ElapsedTimeClock init() {
        return build();
    }

    /**
     * Shows the duration.
     *
     * @param millis whether milliseconds are shown
     */
    public void setElapsed(Duration elapsed, boolean millis) {
        this.showMillis = millis;
        if (!label.isDisposed()) {
            label.setText(format(elapsed));
            getParent().layout(true);
        }
    }

    /** Starts counting from the given elapsed time. */
    public void start(Duration elapsed, boolean millis) {
        startTime = LocalDateTime.now().minus(elapsed);
        setElapsed(elapsed, millis);
    }

    public void reset(Duration elapsed, boolean millis) {
        start(elapsed, millis);
    }

    /** Counts from the given moment; the clock shows the time since then. */
    public void setStartTime(LocalDateTime start) {
        startTime = start;
        setTime(start);
    }

    /** Shows the time between now and the moment (since a start, or until a deadline). */
    public void setTime(LocalDateTime time) {
        setElapsed(Duration.between(time, LocalDateTime.now()).abs(), showMillis);
    }

    /** Counts from the given moment. */
    public void setStart(LocalDateTime start) {
        setStartTime(start);
    }

    /** Shows the duration, with milliseconds as shown so far. */
    public void setElapsed(Duration elapsed) {
        setElapsed(elapsed, showMillis);
    }

    /** Shows the time from the start to the given end; the clock then stays there. */
    public void setEnd(LocalDateTime end) {
        if (startTime != null) {
            setElapsed(Duration.between(startTime, end).abs(), showMillis);
        }
    }

    /** The moment the clock counts from, or null before it was started. */
    public LocalDateTime getStartTime() {
        return startTime;
    }

    private String format(Duration duration) {
        long seconds = duration.getSeconds();
        String text = String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        return showMillis ? text + String.format(".%03d", duration.toMillisPart()) : text;
    }
}
