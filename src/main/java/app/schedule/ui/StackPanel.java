package app.schedule.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel of the schedule editor: a recurrence option's page in the option stack, or a group of
 * rows in such a page.
 */
class StackPanel extends Composite {

	StackPanel(Composite parent, int style) {
		super(parent, style);
	}
}
