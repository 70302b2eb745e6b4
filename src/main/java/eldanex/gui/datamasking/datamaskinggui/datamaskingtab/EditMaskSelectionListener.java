/*
 * Each selection of the Edit mask button runs the edit-mask action through the tab's undo manager.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;

/**
 * The Edit mask button of the masking tab.
 */
class EditMaskSelectionListener extends SelectionAdapter {
	/**
	 * The tab whose undo manager runs the action; set once at construction.
	 */
	final MaskingTabComposite tab;

	EditMaskSelectionListener(MaskingTabComposite tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.undoManager.execute(EditMaskAction.instance);
	}
}
