package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskCommand;

/**
 * Binds the mouse, the keys and the context menu of a mapping tree to the commands of the view's
 * edit history.
 */
final class TreeActionBinder {

	private TreeActionBinder() {
	}

	/**
	 * A double click on a field edits its mask.
	 */
	static void attachTreeActions(EditHistory history, MappingTreeViewer tree) {
		tree.getViewer().addDoubleClickListener(e -> {
			if (tree.canPerform(MaskingAction.EDIT_MASKING)) {
				history.execute(EditMaskAction.instance);
			}
		});
	}

	/**
	 * Delete removes the selected masks; Ctrl+Z and Ctrl+Y undo and redo.
	 */
	static void attachTreeEditing(EditHistory history, MappingTreeViewer tree) {
		tree.getTree().addKeyListener(new org.eclipse.swt.events.KeyAdapter() {
			@Override
			public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
				if (e.keyCode == SWT.DEL && tree.canPerform(MaskingAction.REMOVE_MASKING)) {
					history.execute(RemoveMaskCommand.instanceId);
				} else if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'z') {
					history.undo();
				} else if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'y') {
					history.redo();
				}
			}
		});
	}

	/**
	 * The context menu offers the tool bar's mapping actions, each enabled as the tree allows.
	 */
	static void attachTreeMenu(EditHistory history, MappingTreeViewer tree) {
		Menu menu = new Menu(tree.getTree());
		addItem(menu, "Edit mask", MaskingAction.EDIT_MASKING, EditMaskAction.instance, history, tree);
		addItem(menu, "Remove mask", MaskingAction.REMOVE_MASKING, RemoveMaskCommand.instanceId, history, tree);
		addItem(menu, "Add child", MaskingAction.ADD_CHILD, AddChildAction.instance, history, tree);
		addItem(menu, "Add sibling", MaskingAction.ADD_SIBLING, AddChildAction.siblingInstance, history, tree);
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "Move up", MaskingAction.MOVE_UP, MoveUpAction.instanceUuid, history, tree);
		addItem(menu, "Move down", MaskingAction.MOVE_DOWN, MoveDownAction.instanceUuid, history, tree);
		tree.getTree().setMenu(menu);
	}

	private static void addItem(Menu menu, String text, MaskingAction action, UUID commandId, EditHistory history,
			MappingTreeViewer tree) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> history.execute(commandId));
		menu.addListener(SWT.Show, e -> item.setEnabled(tree.canPerform(action)));
	}
}
