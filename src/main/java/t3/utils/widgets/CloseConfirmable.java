package t3.utils.widgets;

import app.utils.CloseEvent;

/**
 * A tab that may stop its own closing: it sets event.cancelled when it must stay open, for
 * example while the user declines to interrupt work it runs.
 */
public interface CloseConfirmable {

    void confirmClose(CloseEvent event);
}
