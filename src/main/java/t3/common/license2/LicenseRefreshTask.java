/*
 * A timer task that moves each license refresh check onto its own thread.
 */
package t3.common.license2;

import java.util.TimerTask;

/**
 * Starts a non-daemon thread that calls
 * {@link LicenseManager#refreshIfDue()}.
 */
class LicenseRefreshTask extends TimerTask {
	final LicenseManager manager;

	LicenseRefreshTask(LicenseManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// Working in a separate thread keeps the shared Timer thread free, and the non-daemon flag
		// stops the JVM from exiting mid-refresh.
		final Thread thread = new Thread(() -> manager.refreshIfDue(), "License refresh (triggered by timer)");
		thread.setDaemon(false);
		thread.start();
	}
}
