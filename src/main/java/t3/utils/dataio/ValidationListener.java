package t3.utils.dataio;

/**
 * Receives a validation's outcome: the count, a cancellation or an error.
 */
public interface ValidationListener {
    void onResult(CountSource source);
    void onCancelled();
    void onError(Throwable th);
}
