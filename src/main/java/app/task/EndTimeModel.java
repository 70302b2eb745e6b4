package app.task;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

/**
 * The "Schedule ends" widgets of a schedule editor panel: the "Never" and "On" radios, the end date
 * and, on the "every" panel only, the end time of day with its am/pm hint. The end widgets are
 * enabled only while "On" is selected.
 */
public class EndTimeModel {

	private Button neverButton;
	private Button onButton;
	private DateTime endDateWidget;
	private DateTime endTimeWidget;
	private Label endTimeLabel;

	public void addSelector(Button neverButton) {
		this.neverButton = neverButton;
	}

	/**
	 * Adds the end time of day (the "every" panel's).
	 */
	public void addSelector(DateTime endTimeWidget) {
		this.endTimeWidget = endTimeWidget;
	}

	public void addStatus(Button onButton) {
		this.onButton = onButton;
	}

	/**
	 * Adds the am/pm hint of the end time of day.
	 */
	public void addStatus(Label endTimeLabel) {
		this.endTimeLabel = endTimeLabel;
	}

	/**
	 * Sets the end date widget.
	 */
	public void setTimeWidget(DateTime endDateWidget) {
		this.endDateWidget = endDateWidget;
	}

	public Button getNeverButton() {
		return neverButton;
	}

	public Button getOnButton() {
		return onButton;
	}

	public DateTime getEndDateWidget() {
		return endDateWidget;
	}

	/**
	 * @return the end time of day, or null on panels that have only an end date
	 */
	public DateTime getEndTimeWidget() {
		return endTimeWidget;
	}

	public Label getEndTimeLabel() {
		return endTimeLabel;
	}

	/**
	 * Enables the end widgets when "On" is selected, and disables them otherwise.
	 */
	public void update() {
		boolean on = onButton.getSelection();
		endDateWidget.setEnabled(on);
		if (endTimeWidget != null) {
			endTimeWidget.setEnabled(on);
		}
	}
}
