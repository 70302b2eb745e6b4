/*
 * When the value field of a FixedValuePanel loses focus while blank, refills it with the default
 * text so it is not left empty.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class FixedValueFocusAdapter extends FocusAdapter {
	final FixedValuePanel ownerPanel;

	FixedValueFocusAdapter(FixedValuePanel panel) {
		ownerPanel = panel;
	}

	@Override
	public void focusLost(FocusEvent evt) {
		// isBlank treats empty and whitespace-only text alike. Any other text is kept as typed.
		if (StringUtils.isBlank(ownerPanel.valueText.getText())) {
			ownerPanel.valueText.setText(MaskingDefaults.DEFAULT_TEXT);
		}
	}
}
