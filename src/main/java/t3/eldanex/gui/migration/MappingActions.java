package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.FieldMappingGroup;
import app.utils.sqlexport.mongomappings.TypedFieldMapping;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The actions on the mappings selected in the mapping tree (add a child or a sibling mapping,
 * remove, edit the column name, include or exclude, move up or down), for the editor's toolbar
 * and the tree's context menu.
 */
class MappingActions {
	final MappingTreeViewer treePanel;

	MappingActions(MappingTreeViewer treePanel) {
		this.treePanel = treePanel;
		Tree tree = treePanel.getTreeViewer().getTree();
		Menu menu = new Menu(tree);
		tree.setMenu(menu);
		menu.addMenuListener(new MenuShownListener(this));
	}

	private FieldMapping selected() {
		return treePanel.getSelectedMapping();
	}

	private FieldMappingGroup parentOfSelected() {
		FieldMapping mapping = selected();
		return mapping == null ? null : mapping.getParent();
	}

	private void showAdded(FieldMappingGroup group, FieldMapping added) {
		treePanel.refreshTables();
		treePanel.getTreeViewer().expandToLevel(group, 1);
		treePanel.select(added);
	}

	// --- add a child mapping

	boolean canAddChild() {
		FieldMapping mapping = selected();
		return mapping instanceof FieldMappingGroup && ((FieldMappingGroup) mapping).canHaveChildren();
	}

	/**
	 * Adds a new mapping at the end of the selected mapping group.
	 */
	void onSelected() {
		if (!canAddChild()) {
			return;
		}
		FieldMappingGroup group = (FieldMappingGroup) selected();
		FieldMapping child = group.getDefaultChild();
		if (group.appendChild(child)) {
			showAdded(group, child);
		}
	}

	// --- add a sibling mapping

	boolean canAddSibling() {
		FieldMappingGroup parent = parentOfSelected();
		return parent != null && parent.canHaveChildren();
	}

	/**
	 * Adds a new mapping after the selected one, in the same group.
	 */
	void execute() {
		if (!canAddSibling()) {
			return;
		}
		FieldMappingGroup parent = parentOfSelected();
		FieldMapping sibling = parent.getDefaultChild();
		if (parent.insertChildAfter(sibling, selected())) {
			showAdded(parent, sibling);
		}
	}

	// --- remove

	boolean canRemove() {
		List<FieldMapping> mappings = treePanel.getSelectedMappings();
		return !mappings.isEmpty() && mappings.stream().allMatch(m -> m.getParent() != null);
	}

	/**
	 * Removes the selected mappings from their groups; the collection's mapping stays.
	 */
	void performAction() {
		if (!canRemove()) {
			return;
		}
		for (FieldMapping mapping : treePanel.getSelectedMappings()) {
			mapping.getParent().removeChild(mapping);
		}
		treePanel.refreshTables();
	}

	// --- edit

	boolean canEdit() {
		FieldMapping mapping = selected();
		return mapping instanceof TypedFieldMapping && !mapping.isIgnored();
	}

	/**
	 * Starts editing the column name of the selected mapping in the tree.
	 */
	void runAction() {
		if (canEdit()) {
			treePanel.getTreeViewer().editElement(selected(), 0);
		}
	}

	// --- include / exclude

	boolean isIncluded() {
		FieldMapping mapping = selected();
		return mapping != null && !mapping.isIgnored();
	}

	boolean canToggleInclude() {
		return parentOfSelected() != null;
	}

	/**
	 * Includes the selected mappings in the export, or leaves them out.
	 */
	void setIncluded(boolean included) {
		if (!canToggleInclude()) {
			return;
		}
		for (FieldMapping mapping : treePanel.getSelectedMappings()) {
			if (mapping.getParent() != null) {
				mapping.setIgnored(!included);
			}
		}
		treePanel.refreshTables();
	}

	// --- move

	boolean canMoveUp() {
		FieldMappingGroup parent = parentOfSelected();
		return parent != null && parent.canMoveUp(selected());
	}

	void moveUp() {
		if (canMoveUp()) {
			FieldMappingGroup parent = parentOfSelected();
			parent.moveUp(selected());
			treePanel.refreshTables();
		}
	}

	boolean canMoveDown() {
		FieldMappingGroup parent = parentOfSelected();
		return parent != null && parent.canMoveDown(selected());
	}

	void moveDown() {
		if (canMoveDown()) {
			FieldMappingGroup parent = parentOfSelected();
			parent.moveDown(selected());
			treePanel.refreshTables();
		}
	}

	// --- context menu

	/**
	 * Fills the tree's context menu afresh with the actions the selection allows.
	 */
	void updateMenu(Menu menu) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		MenuItem addSibling = new MenuItem(menu, SWT.PUSH);
		addSibling.setText("Add sibling mapping");
		addSibling.setImage(ImageRegistry.get(IconName.AddSiblingMapping));
		addSibling.setEnabled(canAddSibling());
		addSibling.addSelectionListener(new SelectionHandler(this));

		MenuItem edit = new MenuItem(menu, SWT.PUSH);
		edit.setText("Edit mapping");
		edit.setImage(ImageRegistry.get(IconName.Edit));
		edit.setEnabled(canEdit());
		edit.addSelectionListener(new ButtonSelectionListener(this));

		MenuItem remove = new MenuItem(menu, SWT.PUSH);
		remove.setText("Remove");
		remove.setImage(ImageRegistry.get(IconName.Delete));
		remove.setEnabled(canRemove());
		remove.addSelectionListener(new ActionSelectionAdapter(this));

		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem include = new MenuItem(menu, SWT.CHECK);
		include.setText("Include mapping");
		boolean included = isIncluded();
		include.setSelection(included);
		include.setImage(ImageRegistry.get(included ? IconName.IncludeMappingToggled : IconName.IncludeMapping));
		include.setEnabled(canToggleInclude());
		include.addSelectionListener(new IncludeMappingToggleListener(this, include));
	}
}
