package app.utils.connman;

/**
 * Handler run by the progress tracker when its dialog closes.
 */
@FunctionalInterface
public interface CloseAction extends Runnable {
}
