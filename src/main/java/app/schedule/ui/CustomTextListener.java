package app.schedule.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

/**
 * Refreshes the custom panel's preview when its interval changes; Save stays disabled while the
 * "Every" radio is on and the interval or its unit is missing.
 */
class CustomTextListener implements ModifyListener {

	final ScheduleEditorDialog dialog;
	final Button intervalButton;
	final Text intervalText;
	final Combo unitCombo;

	CustomTextListener(ScheduleEditorDialog dialog, Button intervalButton, Text intervalText, Combo unitCombo) {
		this.dialog = dialog;
		this.intervalButton = intervalButton;
		this.intervalText = intervalText;
		this.unitCombo = unitCombo;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		dialog.refreshPreview();
		if (intervalButton.getSelection() && (StringUtils.isEmpty(intervalText.getText()) || unitCombo.getSelectionIndex() == -1)
				&& !SwtUtils.isDisposed(dialog.saveButton)) {
			dialog.saveButton.setEnabled(false);
		}
	}
}
