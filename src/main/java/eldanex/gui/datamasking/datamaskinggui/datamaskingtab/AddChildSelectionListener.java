/*
 * Toolbar click handler that runs the shared add-child action through the owning tab's edit
 * history instead of running it directly.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

class AddChildSelectionListener extends SelectionAdapter {
	final MaskingTabComposite owner;

	AddChildSelectionListener(MaskingTabComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// One static action instance is reused for every click.
		owner.undoManager.execute(AddChildAction.instance);
	}
}
