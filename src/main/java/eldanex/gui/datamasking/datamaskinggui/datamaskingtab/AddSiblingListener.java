/*
 * Each selection of the Add sibling button runs the sibling variant of the add-child action
 * through the tab's undo manager.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

/**
 * The Add sibling button of the masking tab.
 */
class AddSiblingListener extends SelectionAdapter {
	/**
	 * The tab whose undo manager runs the action; set once at construction.
	 */
	final MaskingTabComposite tab;

	AddSiblingListener(MaskingTabComposite tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.undoManager.execute(AddChildAction.siblingInstance);
	}
}
