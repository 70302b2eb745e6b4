package t3.utils.transfer.docs.sink;

/**
 * Hears how many documents a {@link DocumentBase} has written, and how many it failed to write.
 */
public interface ProgressListener {

	void onInserts(int count);

	void onFailures(int count);
}
