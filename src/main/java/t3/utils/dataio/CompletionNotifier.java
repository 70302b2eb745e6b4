/*
 * Passes transfer events on to a wrapped TransferCallbacks and, when a transfer ends in one of the
 * chosen ways, releases each registered GatedRunnable. The triggers pick which endings count
 * (ON_COMPLETED, ON_ABORTED, ON_FAILED or ALL), and a null or empty trigger list means ALL.
 * onComplete releases before forwarding, while onAbort and both failure callbacks forward first
 * and release after. Status and progress events only pass through.
 */
package t3.utils.dataio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import t3.utils.transfer.GatedRunnable;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;

public class CompletionNotifier implements TransferCallbacks {

	private final ImportCallbacks[] triggers;

	private final TransferCallbacks delegate;

	private final List<GatedRunnable> listeners = new ArrayList<>();

	public CompletionNotifier(TransferCallbacks clb, List<GatedRunnable> statusListener, ImportCallbacks... triggers) {
		this.delegate = clb;
		// The listeners are copied into this object's own list, so later changes to the caller's
		// list are not seen here.
		this.listeners.addAll(statusListener);

		if(triggers == null || triggers.length == 0){
			this.triggers = new ImportCallbacks[]{ImportCallbacks.ALL};
		}else {
			this.triggers = triggers;
		}
	}

	@Override
	public void onComplete(TransferStats metrics) {

		if(Arrays.stream(triggers).anyMatch(r -> r == ImportCallbacks.ON_COMPLETED || r == ImportCallbacks.ALL)) {
			listeners.forEach(GatedRunnable::release);
		}

		delegate.onComplete(metrics);

	}

	@Override
	public void onAbort(TransferStats metrics) {
		delegate.onAbort(metrics);

		if(Arrays.stream(triggers).anyMatch(r -> r == ImportCallbacks.ON_ABORTED || r == ImportCallbacks.ALL)) {
			listeners.forEach(GatedRunnable::release);
		}
	}


	@Override
	public void onFailureMessage(TransferStats metrics, String message) {
		delegate.onFailureMessage(metrics, message);

		if(Arrays.stream(triggers).anyMatch(r -> r == ImportCallbacks.ON_FAILED || r == ImportCallbacks.ALL)) {
			listeners.forEach(GatedRunnable::release);
		}
	}

	@Override
	public void onFailure(TransferStats metrics, Throwable error) {
		delegate.onFailure(metrics, error);

		// Both failure callbacks answer to ON_FAILED, so one failure trigger covers the message
		// form and the exception form.
		if(Arrays.stream(triggers).anyMatch(r -> r == ImportCallbacks.ON_FAILED || r == ImportCallbacks.ALL)) {
			listeners.forEach(GatedRunnable::release);
		}
	}

	@Override
	public void onStatus(String message) {
		delegate.onStatus(message);
	}

	@Override
	public void onProgress(long processedDocuments, long totalDocuments) {
		delegate.onProgress(processedDocuments, totalDocuments);
	}

}
