package t3.tasks.core;

/**
 * Tab content that shows a saved task and can bring itself up to date after the task changed
 * elsewhere (see OpenTabsManager.refreshOpenTab).
 */
public interface ScheduleControl {

	/** Reloads what the content shows from its task. */
	void refresh();
}
