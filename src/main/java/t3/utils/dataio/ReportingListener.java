/*
 * Forwards every transfer event to the wrapped callbacks except onComplete, which does nothing
 * here and is not passed on.
 */
package t3.utils.dataio;

import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;

class ReportingListener extends ForwardingListener {

	final ImportExportService reporter;

	ReportingListener(ImportExportService reporter, TransferCallbacks clb){
		super(clb);
		this.reporter = reporter;
	}

	@Override
	public void onComplete(TransferStats metrics) {

	}

}
