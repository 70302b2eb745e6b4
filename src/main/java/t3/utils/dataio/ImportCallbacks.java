package t3.utils.dataio;

/**
 * The terminal transfer events on which a CompletionNotifier releases its gated listeners.
 */
public enum ImportCallbacks {
	ALL,
	ON_COMPLETED,
	ON_ABORTED,
	ON_FAILED
}
