/*
 * Rebuilds the task tree's pop-up menu from scratch each time it is about to show, based on the
 * page's current selection. Old items are disposed first. Then the fixed task actions are added,
 * each with a shortcut and a listener that gets this object and reaches the page through it. Each
 * item's enabled state depends on whether the selection holds folders, non-folder tasks with
 * children, several tasks or scheduled tasks. When folders or groups are selected, expand and
 * collapse entries acting on the tree viewer are appended after the menu is registered with the
 * tree's menu manager.
 */
package app.schedule.ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuHelper;
import app.task.AbstractTask;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.widgets.TreeExpansionHelper;

class TaskContextMenu
	extends MenuAdapter {

	/**
	 * Menu whose items are all replaced on every showing.
	 */
	final Menu menu;

	/**
	 * Supplies the selection, the tree and the images. The listeners created below reach it
	 * through this field.
	 */
	final LocalTaskPage page;

	TaskContextMenu(LocalTaskPage aPage, Menu aMenu) {
		this.page = aPage;
		this.menu = aMenu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Disposing the previous items first keeps entries from piling up across showings of the
		// same menu.
		MenuItem mis[] = menu.getItems();
		for (MenuItem mi : mis) {
			mi.dispose();
		}
		final List<AbstractTask> selectedTasks = page.getSelectedTasks();
		// With nothing selected, the method returns here, so the menu shows no items at all.
		if (page.getSelectedTasks().isEmpty()) {
			return;
		}
		boolean containsFolders = selectedTasks.stream().anyMatch(AbstractTask::isFolder);
		// A "group" here is a non-folder task with children. Any such task in the selection
		// disables Run, Edit, Rename, Duplicate, Delete, Schedule and Unschedule.
		boolean containsGroups = selectedTasks.stream().anyMatch(task -> !task.isFolder() && task.hasChildren());
		boolean multiSelect = selectedTasks.size() > 1;
		// Run is enabled only when no group is selected and hasRunnableTask is true. For example,
		// one plain task with hasRunnableTask false still leaves Run disabled.
		boolean canRun = page.hasRunnableTask();

		var runItem = new AcceleratorMenuItem(menu, SWT.NONE);
		runItem.setText("Run");
		runItem.setImage(LocalTaskPage.runImage);
		ShortcutBinder.applyAccelerator(runItem, CommandId.TASKS_RUN_TASK);
		runItem.addSelectionListener(new RunTaskListener(this));
		runItem.setEnabled(!containsGroups && canRun);

		new MenuItem(menu, SWT.SEPARATOR);

		var newFolderItem = new AcceleratorMenuItem(menu, SWT.NONE);
		newFolderItem.setText("New folder");
		newFolderItem.setImage(LocalTaskPage.newFolderImage);
		ShortcutBinder.applyAccelerator(newFolderItem, CommandId.TASKS_CREATE_FOLDER);

		newFolderItem.addSelectionListener(new NewFolderListener(this));
		// New folder needs a single selected task. New Task below is never disabled once the
		// selection is non-empty.
		newFolderItem.setEnabled(!multiSelect);

		var newTaskItem = new AcceleratorMenuItem(menu, SWT.NONE);
		newTaskItem.setText("New Task");
		newTaskItem.setImage(LocalTaskPage.newTaskImage);
		ShortcutBinder.applyAccelerator(newTaskItem, CommandId.TASKS_CREATE_TASK);
		newTaskItem.addSelectionListener(new NewTaskListener(this));

		var editItem = new AcceleratorMenuItem(menu, SWT.NONE);
		editItem.setText("Edit...");
		editItem.setImage(LocalTaskPage.editImage);
		ShortcutBinder.applyAccelerator(editItem, CommandId.TASKS_EDIT_TASK);
		editItem.addSelectionListener(new EditTaskListener(this));
		editItem.setEnabled(!containsFolders && !containsGroups);

		var renameItem = new AcceleratorMenuItem(menu, SWT.NONE);
		renameItem.setText("Rename");
		renameItem.setImage(LocalTaskPage.renameImage);
		ShortcutBinder.applyAccelerator(renameItem, CommandId.TASKS_RENAME_TASK);
		renameItem.addSelectionListener(new RenameTaskListener(this));
		// Rename needs exactly one selected task that is not a group. A lone folder is allowed
		// here, unlike Edit and Duplicate.
		renameItem.setEnabled(page.getSelectedTasks().size() == 1 && !containsGroups);

		var cloneMi = new AcceleratorMenuItem(menu, SWT.NONE);
		cloneMi.setImage(LocalTaskPage.duplicateImage);
		cloneMi.setText("Duplicate");
		ShortcutBinder.applyAccelerator(cloneMi, CommandId.TASKS_CLONE_TASK);
		cloneMi.addSelectionListener(new DuplicateTaskListener(this));
		cloneMi.setEnabled(!containsFolders && !containsGroups);

		var deleteMi = new AcceleratorMenuItem(menu, SWT.NONE);
		deleteMi.setText("Delete");
		deleteMi.setImage(LocalTaskPage.deleteImage);
		ShortcutBinder.applyAccelerator(deleteMi, CommandId.GENERAL_REMOVE_ITEM);
		deleteMi.addSelectionListener(new DeleteTaskListener(this));
		deleteMi.setEnabled(!containsGroups);

		new MenuItem(menu, SWT.SEPARATOR);

		var scheduleItem = new AcceleratorMenuItem(menu, SWT.NONE);
		scheduleItem.setText("Schedule");
		scheduleItem.setImage(LocalTaskPage.scheduleImage);
		ShortcutBinder.applyAccelerator(scheduleItem, CommandId.TASKS_SCHEDULE_TASK);
		scheduleItem.addSelectionListener(new PanelSelectionListener(this));
		scheduleItem.setEnabled(!containsFolders && !containsGroups);

		var unscheduleItem = new AcceleratorMenuItem(menu, SWT.NONE);
		unscheduleItem.setText("Unschedule");
		unscheduleItem.setImage(LocalTaskPage.unscheduleImage);
		ShortcutBinder.applyAccelerator(unscheduleItem, CommandId.TASKS_UNSCHEDULE_TASK);
		unscheduleItem.addSelectionListener(new UnscheduleSelectionListener(this));
		// Enabled when at least one selected task has a schedule, so a mix of scheduled and
		// unscheduled plain tasks still allows it.
		unscheduleItem.setEnabled(page.getSelectedTasks().stream().anyMatch(task -> task.getSchedule() != null) &&
			!containsFolders && !containsGroups);

		page.taskTree.getMenuManager().registerMenu(menu);

		// The expand section uses isContainerOrGroup and isGroup rather than the isFolder and
		// child tests used for the items above.
		boolean containsFolderOrGroup = selectedTasks.stream().anyMatch(AbstractTask::isContainerOrGroup);
		boolean containsGroup = selectedTasks.stream().anyMatch(AbstractTask::isGroup);
		if (containsFolderOrGroup) {
			MenuHelper.prepare(menu);
			TreeViewer viewer = page.taskTree.getViewer();
			if (!multiSelect) {
				AbstractTask node = selectedTasks.get(0);
				// Read once when the menu is shown. The item's action sets the opposite of this
				// value, so Expand on a collapsed node expands it.
				boolean expanded = viewer.getExpandedState(node);
				ITreeContentProvider contentProvider = page.taskTree.getContentProvider();
				// Recursive entries appear only when some child of the node has children of its
				// own, for example a folder holding a subfolder that contains tasks.
				boolean hasGrandchildren =
					Arrays.stream(contentProvider.getChildren(node)).anyMatch(contentProvider::hasChildren);

				var expandItem = new AcceleratorMenuItem(menu, SWT.NONE);
				expandItem.setText(expanded ? "&Collapse" : "&Expand");
				expandItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e1 -> {
					viewer.setExpandedState(node, !expanded);
				}));
				ShortcutBinder.applyAccelerator(expandItem, expanded
					? CommandId.GENERAL_COLLAPSE
					: CommandId.GENERAL_EXPAND);

				if (hasGrandchildren) {
					var expandRecursive = new AcceleratorMenuItem(menu, SWT.NONE);
					expandRecursive.setText(
						expanded
							? "&Collapse recursively"
							: "&Expand recursively");
					expandRecursive.addSelectionListener(SelectionListener.widgetSelectedAdapter(e1 -> {
						if (expanded) {
							TreeExpansionHelper.collapseRecursively(viewer, true);
						}
						else {
							TreeExpansionHelper.expandRecursively(viewer, true);
						}
					}));
					ShortcutBinder.applyAccelerator(
						expandRecursive,
						expanded
							? CommandId.GENERAL_COLLAPSE_RECURSIVELY
							: CommandId.GENERAL_EXPAND_RECURSIVELY);
				}
			}
			// Expand all and Collapse all folders are added for any selection that contains a
			// group, multi-selections included. JFace's expandAll and collapseAll act on the whole
			// tree.
			if (containsGroup) {
				var expandAll = new AcceleratorMenuItem(menu, SWT.NONE);
				expandAll.setText("&Expand all folders");
				expandAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(e1 -> viewer.expandAll()));
				ShortcutBinder.applyAccelerator(expandAll, CommandId.GENERAL_EXPAND_ALL);

				var collapseAll = new AcceleratorMenuItem(menu, SWT.NONE);
				collapseAll.setText("&Collapse all folders");
				collapseAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(e1 -> viewer.collapseAll()));
				ShortcutBinder.applyAccelerator(collapseAll, CommandId.GENERAL_COLLAPSE_ALL);
			}
		}
	}

}
