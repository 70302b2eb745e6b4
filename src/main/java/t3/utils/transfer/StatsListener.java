/*
 * Forwards the target's per-write insert and failure counts into the TransferStats shared with the
 * running transfer.
 */
package t3.utils.transfer;

import t3.utils.transfer.docs.sink.ProgressListener;

class StatsListener implements ProgressListener {
	final DocumentTransfer transfer;
	final TransferStats stats;
	
	StatsListener(DocumentTransfer transfer, TransferStats st) {
		this.transfer = transfer;
		stats = st;
	}

	@Override
	public void onInserts(int cnt) {
		stats.addInserts(cnt);
	}

	@Override
	public void onFailures(int cnt) {
		stats.addFailures(cnt);
	}
}
