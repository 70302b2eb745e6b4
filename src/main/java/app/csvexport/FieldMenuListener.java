/*
 * Before the field panel's context menu opens, enables its move and tick items to match the
 * current selection and reapplies their keyboard accelerators. An empty selection disables all
 * four items.
 */
package app.csvexport;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import app.utils.gui.AcceleratorMenuItem;

class FieldMenuListener extends MenuAdapter {

	final AcceleratorMenuItem moveUpItem;
	final AcceleratorMenuItem moveDownItem;
	final AcceleratorMenuItem tickItem;
	final AcceleratorMenuItem untickItem;
	final FieldPanel panel;

	FieldMenuListener(FieldPanel panel, AcceleratorMenuItem moveUpItem,
			AcceleratorMenuItem moveDownItem, AcceleratorMenuItem tickItem,
			AcceleratorMenuItem untickItem) {
		super();
		this.panel = panel;
		this.moveUpItem = moveUpItem;
		this.moveDownItem = moveDownItem;
		this.tickItem = tickItem;
		this.untickItem = untickItem;
	}

	@Override
	public void menuShown(MenuEvent e) {
		IStructuredSelection selection = panel.getSelection();
		if (selection.isEmpty()) {
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
			tickItem.setEnabled(false);
			untickItem.setEnabled(false);
		} else {
			// Only the first selected field's position is checked, together with the selection
			// size.
			ExportField field = (ExportField) selection.getFirstElement();
			moveUpItem.setEnabled(panel.getFields().indexOf(field) > 0);
			// With five fields and a selection whose first element is at index 3 and whose size is
			// 2, 3 + 2 is not below 5, so Move down is disabled; a first element at index 0
			// disables Move up.
			moveDownItem.setEnabled(panel.getFields().indexOf(field) + selection.size() < panel.getFields().size());
			tickItem.setEnabled(true);
			untickItem.setEnabled(true);
		}
		// Accelerators are looked up again each time the menu opens, so the items show the current
		// shortcut bindings.
		ShortcutBinder.applyAccelerator(moveUpItem, CommandId.EXPORT_MOVE_UP);
		ShortcutBinder.applyAccelerator(moveDownItem, CommandId.EXPORT_MOVE_DOWN);
		ShortcutBinder.applyAccelerator(tickItem, CommandId.EXPORT_TICK_FIELDS);
		ShortcutBinder.applyAccelerator(untickItem, CommandId.EXPORT_UNTICK_FIELDS);
	}

}
