package t3.eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

/**
 * Runs work whose failure must not escape into the UI event loop: an exception is logged and the
 * work counts as not done.
 */
public final class ExceptionGuard {

	private ExceptionGuard() {
	}

	/**
	 * @return whether the work ran to its end
	 */
	public static boolean run(Runnable work) {
		try {
			work.run();
			return true;
		} catch (RuntimeException e) {
			Logger.error(e, "The operation failed");
			return false;
		}
	}
}
