package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a job's entry while a timer closes every window that it opens (upgrade prompts, dialogs),
 * so that no modal window stays open in a test.
 */
public final class PromptCloser {

    private PromptCloser() {
    }

    /** The titles of the windows that the action opened, in the order they were closed. */
    public static List<String> closeWhile(Display display, Runnable action) {
        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        List<Shell> closing = new ArrayList<>();
        Runnable closePrompts = new Runnable() {
            public void run() {
                // re-armed first, so that a window whose closing fails leaves the others closed
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed() && !closing.contains(prompt)) {
                        closing.add(prompt);
                        prompts.add(prompt.getText());
                        // closed from the window's event loop: a timer also fires while a window is still opening
                        display.asyncExec(() -> {
                            if (!prompt.isDisposed()) {
                                prompt.close();
                            }
                        });
                    }
                }
            }
        };
        display.timerExec(200, closePrompts);
        try {
            action.run();
        } finally {
            // disarmed also when the action fails, so that it closes no later test's windows
            display.timerExec(-1, closePrompts);
        }
        return prompts;
    }
}
