/*
 * Maps scanner outcomes onto SchemaScanSession.finish: only onComplete finishes as not cancelled,
 * while stops and failures both count as cancelled.
 */
package t3.utils.stream.scan;

import t3.utils.schema.SchemaScanSession;

class ScanCompletion implements ScanCallback {

	final SchemaScanSession session;
	final MongoSchemaScanner scanner;

	ScanCompletion(MongoSchemaScanner scanner, SchemaScanSession session) {
		this.scanner = scanner;
		this.session = session;
	}

	@Override public void onComplete() {
		finishScan(false);
	}

	@Override public void onStopped() {
		finishScan(true);
	}

	@Override public void onFailure() {
		finishScan(true);
	}
	
	/**
	 * scanFinished is set before the session is finished.
	 */
	private void finishScan(boolean cancelled) {
		scanner.scanFinished = true;
		session.finish(cancelled);
	}

}
