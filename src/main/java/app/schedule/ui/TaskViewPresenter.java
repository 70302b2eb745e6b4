package app.schedule.ui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import app.task.Schedule;

/**
 * View contract: the presenter takes a preview text and a schedule, and getPresenterModel returns
 * the schedule.
 */
abstract class TaskViewPresenter {

	abstract void setPreview(String preview);

	abstract void bind(Schedule schedule);

	abstract Schedule getPresenterModel();

	/**
	 * Shows the preview text above the schedule's time zone.
	 */
	static void showPreview(ScheduleEditorDialog dialog, Label scheduleLabel, String preview) {
		dialog.showScheduleText(scheduleLabel);
		scheduleLabel.setText((preview == null ? "" : preview + "\n\n") + scheduleLabel.getText());
		scheduleLabel.getParent().layout(true);
	}

	/**
	 * @return the time of a time widget as minutes since midnight, e.g. 845 for 14:05
	 */
	static int minuteOfDay(DateTime time) {
		return time.getHours() * 60 + time.getMinutes();
	}

	static void setMinuteOfDay(DateTime time, int minuteOfDay) {
		time.setTime(minuteOfDay / 60, minuteOfDay % 60, 0);
	}

	/**
	 * @return the pattern keys of the pressed day items, comma separated ("" when none is pressed)
	 */
	static String selectedKeys(List<ToolItem> items) {
		return items.stream().filter(ToolItem::getSelection).map(i -> (String) i.getData("PatternKey"))
				.collect(Collectors.joining(","));
	}

	/**
	 * Presses exactly the day items whose keys the pattern field lists.
	 */
	static void selectKeys(List<ToolItem> items, String field) {
		List<String> keys = Arrays.asList(field.split(","));
		items.forEach(i -> i.setSelection(keys.contains(i.getData("PatternKey"))));
	}
}
