package t3.utils.mongo.dataio.progress;

/**
 * Told the total amount of work of a data transfer once it is known, and then the work done.
 */
public interface ProgressListener {

	void onTotal(int total);

	void onProgress(int done);
}
