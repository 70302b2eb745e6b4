/*
 * When the percent field of a PercentAddPanel loses focus while blank, refills it with the default
 * percent so it is not left empty.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class DefaultIntFocusAdapter extends FocusAdapter {
	final PercentAddPanel ownerPanel;

	DefaultIntFocusAdapter(PercentAddPanel panel) {
		ownerPanel = panel;
	}

	@Override
	public void focusLost(FocusEvent evt) {
		// isBlank treats empty and whitespace-only text alike. Non-numeric text is left untouched.
		if (StringUtils.isBlank(ownerPanel.percentText.getText())) {
			ownerPanel.percentText.setText(Integer.toString(MaskingDefaults.DEFAULT_PERCENT));
		}
	}
}
