/*
 * Reacts to changes in the schedule editor's hour controls. When the mode combo's second entry is
 * selected, an hour above 23 is cleared. The dialog's preview is then refreshed, and the save
 * button is disabled when the toggle is on but the hour text or the mode is missing.
 */
package app.schedule.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

class HourSelectionListener
	extends SelectionAdapter {

	final Combo modeCombo;
	final Text hourText;
	final Button toggleButton;
	final ScheduleEditorDialog dialog;

	HourSelectionListener(ScheduleEditorDialog dialog, Combo aModeCombo, Text anHourText, Button aToggleButton) {
		this.dialog = dialog;
		this.modeCombo = aModeCombo;
		this.hourText = anHourText;
		this.toggleButton = aToggleButton;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (modeCombo.getSelectionIndex() == 1) {
			try {
				// Non-numeric text throws and is left untouched. Only numbers above 23 are
				// cleared, so "24" becomes empty while "-1" stays.
				int hour = Integer.valueOf(hourText.getText());
				if (hour > 23) {
					hourText.setText("");
				}
			}
			catch (NumberFormatException e) {
			}
		}
		dialog.refreshPreview();
		// An empty or null hour text, or a mode index of -1 (nothing selected), counts as missing.
		// This branch only disables the button.
		if (toggleButton.getSelection() && (StringUtils.isEmpty( hourText.getText() ) ||
			modeCombo.getSelectionIndex() == -1)) {
			// Skipped once the save button is disposed, because setEnabled on a disposed SWT
			// widget throws.
			if (!SwtUtils.isDisposed(dialog.saveButton)) {
				dialog.saveButton.setEnabled(false);
			}
		}
	}

}
