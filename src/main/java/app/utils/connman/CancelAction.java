package app.utils.connman;

/**
 * Handler run when the user cancels a running connection action.
 */
@FunctionalInterface
public interface CancelAction extends Runnable {
}
