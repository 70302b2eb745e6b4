package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The field filter combo of the masking tab: sets the picked filter on the configuration and
 * refreshes the tree.
 */
class FieldFilterListener extends SelectionAdapter {
	final MaskingTabComposite tab;
	/**
	 * The configuration shown when the combo was built; null when there was none.
	 */
	final MaskingConfig config;

	FieldFilterListener(MaskingTabComposite tab, MaskingConfig config) {
		this.tab = tab;
		this.config = config;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (config == null) {
			return;
		}
		config.setFieldFilter(FieldFilter.values()[tab.typeCombo.getSelectionIndex()]);
		tab.mappingTree.refresh();
	}
}
