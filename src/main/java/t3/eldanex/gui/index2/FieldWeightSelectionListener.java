/*
 * Validates the field weight typed into the owning text index panel and, if it is acceptable, adds
 * the named field with that weight and refreshes the field-name list. Nothing happens when the
 * field name combo is blank.
 */
package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class FieldWeightSelectionListener extends SelectionAdapter {

	final TextIndexPanel owner;

	FieldWeightSelectionListener(TextIndexPanel owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (StringUtils.isNotBlank(owner.fieldNameCombo.getText())) {
			int weight = 0;
			try {
				// A blank weight defaults to 1. For example, "250" passes, while "0", "100000",
				// "-3" or "abc" show the same warning and add nothing.
				if (StringUtils.isBlank(owner.weightText.getText())) {
					weight = 1;
				} else {
					weight = Integer.parseInt(owner.weightText.getText());
					if (weight <= 0 || weight >= 100000) {
						DialogUtils.showWarning(owner.rootComposite.getShell(), "Invalid field weight", 
								"The weight value must be an integer ranging from 1 to 99999.");
						return;
					}
				}
			} catch (NumberFormatException ex) {
				DialogUtils.showWarning(owner.rootComposite.getShell(), "Invalid field weight", 
						"The weight value must be an integer ranging from 1 to 99999.");
				return;
			}
			owner.addField(owner.fieldNameCombo.getText(), weight);
			owner.refreshFieldNames();
		}
	}
}
