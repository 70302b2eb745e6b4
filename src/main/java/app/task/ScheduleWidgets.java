/*
 * Groups a start date widget, an end date widget and a label behind getters and setters. Each
 * field stays null until set, and code in the same package can also access the fields directly.
 */
package app.task;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

public class ScheduleWidgets {

	DateTime startDate;

	DateTime endDate;

	Label label;

	public DateTime getStartDate() {
		return this.startDate;
	}

	public void setStartDate(DateTime startDate) {
		this.startDate = startDate;
	}

	public DateTime getEndDate() {
		return this.endDate;
	}

	public void setEndDate(DateTime endDate) {
		this.endDate = endDate;
	}

	public Label getLabel() {
		return this.label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

}
