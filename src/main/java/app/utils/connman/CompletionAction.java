package app.utils.connman;

/**
 * Handler run by the progress indicator when it completes.
 */
@FunctionalInterface
public interface CompletionAction extends Runnable {
}
