/*
 * Hosts the local task list: a toolbar above a TaskTree, with a context menu and keyboard
 * shortcuts, and the shortcuts are bound to the page's own methods. Selection changes in the tree
 * call updateButtonStates, which enables toolbar items according to the kinds of items selected.
 * Task changes go through the DisplayNames singleton, and duplicate, delete, schedule and
 * unschedule hand their batch work to the tree through runDeferred. The page reloads its tree when
 * either connection manager reports an event. It saves and restores its sort column and direction
 * through the Stateful state it captures.
 */
package app.schedule.ui;

import static t3.utils.widgets.SwtUtils.runAsync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.eldanex.gui.AppWindow;
import app.task.AbstractTask;
import app.task.DataCompareSyncTask;
import app.task.DisplayNames;
import app.task.TaskFolderDialogs;
import app.task.SizeHints;
import app.task.TaskScheduler;
import app.task.TaskTree;
import t3.utils.analytics.Analytics;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.events.ConnectionListener;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.text.StringEscapers;

public final class LocalTaskPage extends Composite implements Stateful {
	static final Image runImage = ImageRegistry.get(IconName.TasksRun);
	static final Image newTaskImage = ImageRegistry.get(IconName.TasksAdd);
	static final Image editImage = ImageRegistry.get(IconName.TasksEdit);
	static final Image renameImage = ImageRegistry.get(IconName.TasksRename);
	static final Image deleteImage = ImageRegistry.get(IconName.TasksRemove);
	static final Image duplicateImage = ImageRegistry.get(IconName.Duplicate);
	static final Image scheduleImage = ImageRegistry.get(IconName.TasksSchedule);
	static final Image unscheduleImage = ImageRegistry.get(IconName.TasksUnschedule);
	static final Image newFolderImage = ImageRegistry.get(IconName.NewBookmarkFolder);

	/**
	 * Toolbar items are kept as fields so that updateButtonStates can enable and disable them
	 * after every selection change.
	 */
	private ToolItem runItem;

	private ToolItem editItem;

	private ToolItem renameItem;

	private ToolItem duplicateItem;

	private ToolItem deleteItem;

	private ToolItem scheduleItem;

	private ToolItem unscheduleItem;

	private ToolItem newFolderItem;

	private ToolItem newTaskItem;

	/**
	 * Set in createTree and read by every selection, refresh and shortcut method, so it must exist
	 * before any of them runs.
	 */
	TaskTree taskTree;
	
	private static final String TAB_KEY = "LocalTasksTab";

	/**
	 * An existing page for this parent is reused. Only a newly built page gets initState().
	 */
	public static LocalTaskPage getOrCreate(final Composite parent) {
		// The parent is stored under "parent", the same key the state-restoring constructor reads
		// back.
		final TabContext context = new TabContext("parent", parent);
		LocalTaskPage page = (LocalTaskPage) Stateful.restore(LocalTaskPage.class, context);
		if (page == null) {
			page = new LocalTaskPage(parent);
			page.initState();
		}
		return page;
	}

	public LocalTaskPage(Composite parent) {
		super(parent, SWT.NONE);

		buildLayout();
		// One listener serves both connection managers, and each event queues taskTree.reload
		// through runAsync instead of reloading inside the listener call.
		var listener = (ConnectionListener) () -> runAsync(taskTree::reload);
		ConnectionManager.getInstance().listeners().addListener(listener);
		SqlConnectionManager.getInstance().listeners().addListener(listener);
		// The managers are singletons, so without this removal they would keep this page reachable
		// and keep queuing reloads for a disposed tree.
		addDisposeListener(e -> {
			ConnectionManager.getInstance().listeners().removeListener(listener);
			SqlConnectionManager.getInstance().listeners().removeListener(listener);
		});
	}
	
	/**
	 * Restores a page from saved tab settings: it builds the page for the parent kept in the
	 * context, loads persisted data and then reapplies the saved sort. A column matches when its
	 * "uniqueKey" data equals the saved sortColumn. If no column matches, for example because no
	 * sort was saved and the key is null, the tree keeps its default order.
	 */
	public LocalTaskPage(TabSettings state, TabContext context) {
		this((Composite) context.get("parent"));
		loadPersisted();
		String uniqueKey = (String) state.get("sortColumn");

		var match = Arrays.stream(taskTree.getTree().getColumns()).filter(col -> col.getData("uniqueKey").equals(uniqueKey)).findFirst().orElse(null);
		if (match != null) {
			taskTree.sortBy(match, SortMode.fromName((String) state.get("sortDirection")));
		}
	}

	/**
	 * The toolbar is built before the tree because createTree ends with refreshTasks, which calls
	 * updateButtonStates and reads every toolbar item field; reversing the two blocks would reach
	 * fields that are not yet set.
	 */
	private void buildLayout() {

		setLayoutData(GridDataBuilder.create().grab(true, true).build());
		setLayout(GridLayoutBuilder.create().build());

		{ // Tool bar.
			Composite compactBox = new Composite(this, SWT.NONE);
			compactBox.setLayoutData(GridDataBuilder.create().grab(true,false).build());
			compactBox.setLayout(GridLayoutBuilder.create().margins(8, 5).build());

			ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(compactBox);
			toolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.FILL).grab(true, false).build());

			newTaskItem = new ToolItem(toolBar, SWT.PUSH);
			newTaskItem.setImage(newTaskImage);
			newTaskItem.setText("New Task");
			newTaskItem.addSelectionListener(new NewTaskSelectionListener(this));

			newFolderItem = new ToolItem(toolBar, SWT.PUSH);
			newFolderItem.setImage(newFolderImage);
			newFolderItem.setText("New folder");
			newFolderItem.addSelectionListener(new AsyncChartLoader(this));

			SwtUtils.addSeparator(toolBar);

			runItem = new ToolItem(toolBar, SWT.PUSH);
			runItem.setImage(runImage);
			runItem.setText("Run");
			runItem.addSelectionListener(new BaseResultsPanel(this));

			editItem = new ToolItem(toolBar, SWT.PUSH);
			editItem.setImage(editImage);
			editItem.setText("Edit");
			editItem.addSelectionListener(new ComparePresenter(this));

			renameItem = new ToolItem(toolBar, SWT.PUSH);
			renameItem.setImage(renameImage);
			renameItem.setText("Rename");
			renameItem.addSelectionListener(new ReportWriter(this));

			duplicateItem = new ToolItem(toolBar, SWT.PUSH);
			duplicateItem.setImage(duplicateImage);
			duplicateItem.setText("Duplicate");
			duplicateItem.addSelectionListener(new PropertiesDialog(this));

			deleteItem = new ToolItem(toolBar, SWT.PUSH);
			deleteItem.setImage(deleteImage);
			deleteItem.setText("Delete");
			deleteItem.addSelectionListener(new DeleteSelectionListener(this));

			scheduleItem = new ToolItem(toolBar, SWT.PUSH);
			scheduleItem.setImage(scheduleImage);
			scheduleItem.setText("Schedule");
			scheduleItem.addSelectionListener(new ScheduleSelectionListener(this));

			unscheduleItem = new ToolItem(toolBar, SWT.PUSH);
			unscheduleItem.setImage(unscheduleImage);
			unscheduleItem.setText("Unschedule");
			unscheduleItem.addSelectionListener(new InlineCssConnection(this));
		}

		SwtUtils.applyDefaults(this);

		{ // Tree
			createTree(this);
		}

		// refreshTasks skips updateButtonStates while the tree is still loading, so this call
		// makes sure the items start out matching the current selection.
		updateButtonStates();
		pack(true);
	}

	/**
	 * Sets most buttons to either enabled or disabled depending on the current selection.
	 */
	private void updateButtonStates() {
		List<AbstractTask> tasks = getSelectedTasks();
		boolean hasAny = !tasks.isEmpty();
		boolean anySchedule = tasks.stream().anyMatch(task -> task.getSchedule() != null);
		boolean anyFolder = tasks.stream().anyMatch(AbstractTask::isFolder);
		// A group here is a selected item that is not a folder but has children; any group
		// disables every item except New folder.
		boolean anyGroup = tasks.stream().anyMatch(task -> !task.isFolder() && task.hasChildren());
		boolean manyTasks = tasks.size() > 1;
		boolean anyRunnable = hasRunnableTask();

		// Example: with one folder selected, hasAny is true, anyFolder is true, anyGroup is false
		// and manyTasks is false. Run then depends on hasRunnableTask finding a leaf under the
		// folder, Rename, Delete and New folder are enabled, and Edit, Duplicate, Schedule and
		// Unschedule are disabled.
		runItem.setEnabled(hasAny && !anyGroup && anyRunnable);
		editItem.setEnabled(hasAny && !anyFolder && !anyGroup);
		renameItem.setEnabled(hasAny && !manyTasks && !anyGroup);
		duplicateItem.setEnabled(hasAny && !anyFolder && !anyGroup);
		deleteItem.setEnabled(hasAny && !anyGroup);
		scheduleItem.setEnabled(hasAny && !anyFolder && !anyGroup);
		// No hasAny test is needed here, because anySchedule is already false for an empty
		// selection.
		unscheduleItem.setEnabled(anySchedule && !anyFolder && !anyGroup);
		newFolderItem.setEnabled(hasAny && !manyTasks);
	}

	final List<AbstractTask> getSelectedTasks() {
		return taskTree.getSelectedTasks();
	}

	/**
	 * Checks every selected item.
	 *
	 * @return <code>true</code> if every selected item is a licensed task that is neither a group nor a folder
	 */
	private boolean allSelectedNotRunnable() {
		// For an empty selection the loop body never runs and the result is true, so callers must
		// check for emptiness themselves, as editTasks does.
		for (AbstractTask task : (List<AbstractTask>) getSelectedTasks()) {
			if (!(task.isLicensedForUse() && !task.isGroup() && !task.isFolder())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds a folder. If a folder is selected, the new folder is created inside it; if a task in a folder is selected, the new folder
	 * is created in that task's folder; otherwise a top-level folder is created.
	 */
	public void addFolder() {
		var parent = getSelectedTasks();
		UUID folderId = null;
		if (!parent.isEmpty()) {
			// Only the first selected item is used, even when several are selected.
			var t = parent.get(0);
			if (t.isFolder()) {
				folderId = t.getId();
			} else if (t.hasFolder()) {
				folderId = t.getFolderId();
			}
		}

		NameInputDialog dialog = new NameInputDialog(getShell(), "Add Task Folder", "Please enter your task folder name", "", TaskFolderDialogs.defaultNameFor(folderId));
		if (dialog.open() != Window.OK) {
			return;
		}

		// Cancelling or entering only whitespace creates nothing; otherwise the trimmed name is
		// escaped by NAME_ESCAPER before it reaches DisplayNames.
		String name = dialog.getValue();
		if(StringUtils.isBlank(name))
			return;

		name = StringEscapers.NAME_ESCAPER.escape(name.trim());

		try {
			DisplayNames.getInstance().createFolder(folderId, name);
		} catch (IOException e) {
			// The error dialog is queued with runAsync, so addFolder returns before the dialog
			// appears.
			runAsync(() -> DialogUtils.showError(getShell(), "Failed to create folder", e.getMessage()));
		}
	}

	public void createTask() {
		AppWindow.openEditor(getShell());
	}

	public void renameTask() {

		List<AbstractTask> tasks = getSelectedTasks();
		// Renaming works on exactly one item; the rename shortcut can be enabled for other
		// selections, so this guard is what stops them.
		if (tasks.size() != 1)
			return;

		var task = tasks.get(0);
		String newName = TaskFolderDialogs.promptRename(task, getShell());
		// A null name means the prompt was cancelled.
		if (newName == null)
			return;

		doRename(task, newName);
	}

	final void runTasks() {
		// The list from expandSelection is widened by one level below, with each folder replaced
		// by the children that getChildren returns.
		List<AbstractTask> tasks = DisplayNames.getInstance().expandSelection(getSelectedTasks());

		// Add all tasks in a folder to the list
		List<AbstractTask> allTasks = new ArrayList<>();
		// Only one level is added; a child that is itself a folder is dropped by the removeIf
		// below, and its own contents are not collected here.
		for (AbstractTask task : tasks) {
			if (task.isFolder()) {
				allTasks.addAll(DisplayNames.getInstance().getChildren(task.getId()));
			} else {
				allTasks.add(task);
			}
		}

		// Folders themselves are not run
		allTasks.removeIf(AbstractTask::isFolder);

		// Tasks start only if every collected task can execute now, so one task that cannot blocks
		// the whole batch. An empty list passes allMatch and simply runs nothing. If not all tasks
		// can execute but all are licensed for evaluation, their validation errors are shown;
		// otherwise nothing happens.
		if (allTasks.stream().allMatch(AbstractTask::canExecuteNow)) {
			allTasks.forEach(task -> {
				// Returning from the lambda skips only this task; the later tasks in the list
				// still run.
				if (!task.canRun(getShell()))
					return;
				task.checkSources(getShell());

				// Data compare sync tasks run through the page's tab container with runAll, while
				// other tasks call runTask, and both calls pass false.
				if (task instanceof DataCompareSyncTask) {
					setFocus();
					TabFolderContainer container = TabFolderContainer.getManager(getShell());
					((DataCompareSyncTask) task).runAll(container, false);
				} else {
					task.runTask(false);
				}

				// Analytics is logged only for tasks that passed canRun.
				Analytics.INSTANCE.logTaskExecuted(task.getTaskType(), false);
			});
		} else if (allTasks.stream().allMatch(AbstractTask::isLicensedForEvaluation)) {

			// Show the validation errors of each selected task
			for (AbstractTask task : allTasks) {
				List errors = task.getValidationErrors();
				// Tasks without errors get no dialog, so this branch can end without showing any
				// message.
				if(errors == null ||errors.isEmpty())
					continue;

				DialogUtils.showWarning(getShell(), String.format("Task '%s' cannot be run", task.getName()), String.join("\n\n", errors) + "\n\nYou can still edit the task to fix the problem(s) above.");
			}
		}
	}

	final void editTasks() {
		// A single folder, group or unlicensed task in the selection cancels the whole edit.
		if (!allSelectedNotRunnable())
			return;

		List<AbstractTask> tasks = getSelectedTasks();
		if (tasks.isEmpty())
			return;

		// setFocus runs before the tab container is looked up from the shell, in the same order
		// used for data compare sync tasks in runTasks.
		setFocus();
		TabFolderContainer container = TabFolderContainer.getManager(getShell());
		tasks.forEach(task -> task.open(container));
	}

	/**
	 * Duplicates the selection in three stages. First an optional confirmation when any task is
	 * feature restricted, then a validation pass that stops at the first task with errors before
	 * anything is copied, then a deferred copy loop that collects clones, copy failures and
	 * schedules per task type. The clones are then added to the tree, failures are listed in one
	 * dialog and the schedules are sent to Analytics.
	 */
	final void duplicateTasks() {
		List<Exception> errors = new ArrayList<>();
		List clones = new ArrayList<>();

		var selection = getSelectedTasks();

		// Check whether any selected task has incremental execution enabled
		boolean featureRestrictions = false;
		for (var task : selection) {
			if (task.isFeatureRestricted()) {
				featureRestrictions = true;
				break;
			}
		}

		// Ask for confirmation before duplicating such tasks
		if (featureRestrictions) {
			if (!DialogUtils.askRemembered(getShell(), "Duplicate tasks", "You have enabled incremental execution on one or more tasks in your selection.\nDuplicating a task with incremental execution enabled will duplicate its configuration, but not its latest execution state.\nAre you sure you want to proceed?",
					"LocalTasksTab::cloneTaskWithPylo")) {
				return;
			}
		}

		// Task type description -> schedules of the duplicated tasks of that type
		Map<String, List<Map>> taskScheduleMap = new HashMap<>();

		// Validation covers the whole selection before any copy is made, so one invalid task
		// cancels the duplication of all of them.
		for (AbstractTask task : selection) {
			List validationErrors = task.getValidationErrors();
			if (validationErrors != null && !validationErrors.isEmpty()) {
				DialogUtils.showWarning(getShell(),
						String.format("Task '%s' cannot be duplicated", task.getName()),
						String.join("\n\n", validationErrors));
				return;
			}
		}

		runDeferred(() -> {
			// The deferred runnable reads the selection again instead of using the local selection
			// list.
			getSelectedTasks().forEach(task -> {
				try {
					clones.add(DisplayNames.getInstance().copy(task));

					// Add schedule to the log
					if (task.getSchedule() != null) {
						String taskTypeDesc = task.getTaskType().getDescription();
						Map sched = task.getSchedule().buildMap();

						if (!taskScheduleMap.containsKey(taskTypeDesc)) {
							taskScheduleMap.put(taskTypeDesc, new ArrayList<>());
						}

						taskScheduleMap.get(taskTypeDesc).add(sched);
					}
				} catch (Exception e) {
					errors.add(e);
				}
			});
		});

		taskTree.addTasks(clones);

		if (!errors.isEmpty()) {
			DialogUtils.showError(getShell(),
					"Failed to duplicate Task(s)",
					(String) errors.stream()
							.map(Throwable::toString)
							.collect(Collectors.joining("\n")));
		}

		// Log the schedules of the duplicated tasks for each task type
		if (!taskScheduleMap.isEmpty()) {
			Analytics.INSTANCE.logTasksCloned(taskScheduleMap);
		}
	}

	final void deleteTasks() {
		var selection = getSelectedTasks();
		// Nothing is deleted unless the user confirms the whole selection.
		if (!TaskFolderDialogs.confirmDelete(selection, getShell())) {
			return;
		}

		List<Exception> deleteErrors = new ArrayList<>();
		// Each removal failure is collected so that the remaining tasks are still removed; all
		// failures are then shown together, one per line.
		runDeferred(() -> {
			selection.forEach(task -> {
				try {
					DisplayNames.getInstance().remove(task);
				} catch (Exception e) {
					deleteErrors.add(e);
				}
			});
		});

		if (!deleteErrors.isEmpty()) {
			DialogUtils.showError(getShell(),
					"Failed to delete task(s)",
					(String) deleteErrors.stream()
							.map(Throwable::toString)
							.collect(Collectors.joining("\n")));
		}
	}

	final void scheduleTasks() {
		// The selection is read inside the deferred runnable and passed whole to the scheduler
		// together with the shell.
		runDeferred(() -> TaskScheduler.SCHEDULER.schedule(getSelectedTasks(), getShell()));
	}

	final void unscheduleTasks() {

		// Confirmation is asked only when more than one task is selected. showRememberable returns
		// the index of the pressed button, and anything other than 0, the OK label, aborts.
		if (getSelectedTasks().size() > 1 && DialogUtils.showRememberable(getShell(),
				"Unschedule Tasks",
				"This action will reset scheduling information for multiple tasks at once.\n\nAre you sure you wish to continue?",
				5,
				"tasks_unschedule_multiple",
				new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
				0,
				1) != 0)
			return;

		runDeferred(() -> {
			getSelectedTasks().forEach(task -> {
						// The schedule is cleared before saving; if a save fails, the error is
						// shown and the loop continues with the next task.
						task.setSchedule(null);
						try {
							DisplayNames.getInstance().save(task);
						} catch (Exception e) {
							DialogUtils.showError(getShell(), "Failed to save task", "The task was not saved.", e);
						}
			});
		});
	}

	final boolean hasRunnableTask() {
		// Breadth-first search that returns true at the first item that is neither a folder nor
		// has children, and queues the children of folders and groups. An empty selection, or
		// folders that hold only empty folders, yields false.
		Queue<AbstractTask> items = new LinkedList<>(DisplayNames.getInstance().expandSelection(getSelectedTasks()));
		while (!items.isEmpty()) {
			var task = items.poll();

			if(!task.isFolder() && !task.hasChildren())
				return true;

			var children = DisplayNames.getInstance().getChildren(task.getId());
			items.addAll(children);
		}
		return false;
	}

	/**
	 * Creates the task tree
	 */
	private void createTree(Composite parent) {
		Composite treeContainer = new Composite(parent, SWT.NONE);
		treeContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		treeContainer.setLayout(GridLayoutBuilder.create().margins(8, 8).build());

		// The selection callback recomputes button states, and refreshTasks is passed as the
		// tree's refresh callback.
		taskTree = new TaskTree(treeContainer, true, SizeHints.of(250, 250, 200), selectedTasks -> updateButtonStates(), this::refreshTasks, true);
		Tree tree = taskTree.getTree();

		Menu contextMenu = new Menu(tree);
		tree.setMenu(contextMenu);
		contextMenu.addMenuListener(new TaskContextMenu(this, contextMenu));

		// Actions are set up after taskTree is assigned, because the bindings read its
		// find-replace helper and viewer.
		setupActions();

		// Double-click follows the same path as the Edit command, including its guards, and then
		// refreshes the viewer.
		taskTree.getViewer().addDoubleClickListener(event -> {
			editTasks();
			taskTree.getViewer().refresh();
		});

		taskTree.setup();
		refreshTasks();

		taskTree.setSelectionMode(1);
	}

	private void setupActions() {
		ShortcutTable actions = new ShortcutTable();

		// Shortcut enablement is checked separately from the toolbar. Clone, schedule and
		// unschedule exclude folders and items with children, rename excludes only items with
		// children, and edit and remove have no enable check and rely on the guards inside their
		// methods.
		actions.createForBinding(CommandId.TASKS_RUN_TASK).enabledWhen(this::hasRunnableTask).bindRunnable(this::runTasks);
		actions.createForBinding(CommandId.TASKS_CREATE_TASK).bindRunnable(this::createTask);
		actions.createForBinding(CommandId.TASKS_CREATE_FOLDER).enabledWhen(() -> getSelectedTasks().size() == 1).bindRunnable(this::addFolder);
		actions.createForBinding(CommandId.TASKS_EDIT_TASK).bindRunnable(this::editTasks);
		actions.createForBinding(CommandId.TASKS_RENAME_TASK).enabledWhen(() -> getSelectedTasks().stream().noneMatch(AbstractTask::hasChildren)).bindRunnable(this::renameTask);
		actions.createForBinding(CommandId.TASKS_CLONE_TASK).enabledWhen(() -> getSelectedTasks().stream().noneMatch(task -> task.isFolder() || task.hasChildren())).bindRunnable(this::duplicateTasks);
		actions.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::deleteTasks);
		actions.createForBinding(CommandId.TASKS_SCHEDULE_TASK).enabledWhen(() -> getSelectedTasks().stream().noneMatch(task -> task.isFolder() || task.hasChildren())).bindRunnable(this::scheduleTasks);
		actions.createForBinding(CommandId.TASKS_UNSCHEDULE_TASK).enabledWhen(() -> getSelectedTasks().stream().noneMatch(task -> task.isFolder()|| task.hasChildren())).bindRunnable(this::unscheduleTasks);
		actions.createForBinding(CommandId.FIND_REPLACE_OPEN_FIND).bindRunnable(taskTree.getFindReplace()::openFind);

		var viewer = taskTree.getViewer();
		actions.createForBinding(CommandId.GENERAL_EXPAND_ALL).bindRunnable(viewer::expandAll);
		actions.createForBinding(CommandId.GENERAL_COLLAPSE_ALL).bindRunnable(viewer::collapseAll);
		
		ShortcutListeners.attach(taskTree.getTree(), actions);
	}

	public void revealTask(AbstractTask task) {
		taskTree.reveal(task);
	}
	/**
	 * Duplicate, delete, schedule and unschedule pass their batch work through here to
	 * TaskTree.runDeferred.
	 */
	public void runDeferred(Runnable runnable) {
		taskTree.runDeferred(runnable);
	}

	/**
	 * Refreshes the task tree unless the page is disposed or the tree is still loading
	 */
	public void refreshTasks() {

		// Skip when disposed or while the tree is loading
		if (isDisposed())
			return;
		if (taskTree.isLoading())
			return;

		// Update tree
		taskTree.refreshView();

		updateButtonStates();
	}
	
	private void doRename(AbstractTask task, String label) {

		// A null task or label, or a label equal to the current name, means DisplayNames is never
		// called.
		if(task == null || label == null || task.getName().equals(label))
			return;

		// The item kind is chosen before the call so that the error title names the right kind of
		// item.
		String item = task.isFolder() ? "folder" : "task";
		try {
			DisplayNames.getInstance().rename(task, label);
		} catch(IOException e) {
			runAsync(
					() -> MessageDialog.openError(getShell(), "Failed to rename " + item, e.getMessage()));
		}
	}

	public static String getSubordinateStateKey() {
		return "localTasksTab";
	}

	//Stateful
	public LocalTasksTab captureState() {
		LocalTasksTab state = new LocalTasksTab();
		saveBase(state);

		TreeColumn currentSort = taskTree.getTree().getSortColumn();
		if (currentSort != null) {
			state.put("sortColumn", currentSort.getData("uniqueKey"));
			state.put("sortDirection", taskTree.columnFor(currentSort).getName());
		}

		return state;
	}

	/**
	 * Stateful entry point; each call builds a new state object through captureState.
	 */
	@Override
	public SavedState getState() {
		return captureState();
	}
}
