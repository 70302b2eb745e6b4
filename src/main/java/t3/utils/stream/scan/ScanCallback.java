/*
 * Outcome of an AbstractScanner run: completed, stopped by interruption, or failed.
 */
package t3.utils.stream.scan;

public interface ScanCallback {
	public void onComplete();
	public void onStopped();
	public void onFailure();
}
