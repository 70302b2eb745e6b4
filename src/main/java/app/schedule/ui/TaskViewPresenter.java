package app.schedule.ui;

import app.task.Schedule;

/**
 * View contract: the presenter takes a title and a schedule, and getPresenterModel returns the
 * schedule.
 */
abstract class TaskViewPresenter {

	abstract void setTitle(String title);

	abstract void setSchedule(Schedule schedule);

	abstract Schedule getPresenterModel();
}
