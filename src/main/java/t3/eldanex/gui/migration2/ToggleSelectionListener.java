package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the selection state of a {@link SelectionPanel} when its toggle is selected.
 */
class ToggleSelectionListener extends SelectionAdapter {

	final SelectionPanel panel;

	ToggleSelectionListener(final SelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// Selected only when the toggle's checked state equals the panel's target state, so
		// unchecked can also mean selected.
		panel.selected = (panel.toggle.getSelection() == panel.targetState);
	}

}
