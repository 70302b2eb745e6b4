package app.utils.gui;

/**
 * A tab whose running work (a query, a load) can be cancelled: the tab folder cancels it when the
 * tab's state is saved, and a key that would otherwise move focus cancels it first.
 */
public interface CancellableView
{
	/**
	 * True while work is running that {@link #cancel()} would stop.
	 */
	boolean canCancel();

	void cancel();
}
