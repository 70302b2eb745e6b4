package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Find toggle of the masking tab: shows or hides the find bar of the mapping tree.
 */
class FindSelectionListener extends SelectionAdapter {
	final MaskingTabComposite tab;

	FindSelectionListener(MaskingTabComposite tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.mappingTree.getFindBar().setSearchVisible(((ToolItem) e.widget).getSelection());
	}
}
