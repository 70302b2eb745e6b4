/*
 * Base for callbacks that forward every transfer event unchanged to a wrapped TransferCallbacks;
 * subclasses override only the events they treat differently, as ReportingListener does with
 * onComplete.
 */
package t3.utils.dataio;

import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;

abstract class ForwardingListener implements TransferCallbacks {

	/**
	 * The target is fixed at construction and every method calls it.
	 */
	private final TransferCallbacks delegate;

	public ForwardingListener(TransferCallbacks clb){
		delegate = clb;
	}

	@Override
	public void onComplete(TransferStats metrics) {
		delegate.onComplete(metrics);
	}

	@Override
	public void onAbort(TransferStats metrics) {
		delegate.onAbort(metrics);
	}

	@Override
	public void onFailureMessage(TransferStats metrics, String message) {
		delegate.onFailureMessage(metrics, message);
	}

	@Override
	public void onFailure(TransferStats metrics, Throwable error) {
		delegate.onFailure(metrics, error);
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
