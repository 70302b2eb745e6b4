package app.schedule.ui;

import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.task.AbstractTask;
import app.task.DisplayNames;
import app.task.TaskScheduler;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.NameInputDialog;

/**
 * The task edited in a task editor tab (an import, a migration, a script...): its identity as a
 * saved task (id, name, folder) and what the tab's task toolbar does with it: save, save as, run,
 * close. The tab supplies the task itself and the checks through the callbacks given to
 * {@link t3.tasks.editor.EditableTaskBuilder}.
 */
public class EditableTask {

	private UUID taskId;
	private String taskName;
	private UUID folderId;
	private final TaskType taskType;
	private final Supplier<List> validator;
	private Shell shell;
	private final BiFunction<String, Boolean, ? extends AbstractTask> taskFactory;
	private final Consumer<AbstractTask> onSaved;
	private final Runnable onRun;
	private final BooleanSupplier dirtyCheck;
	private final Function<Boolean, Boolean> closeHandler;
	private final TabItemHolder tabItem;
	private Supplier<List> selectedValidator;
	private Function<String, ? extends AbstractTask> copier;
	private BooleanSupplier canRun;
	private BooleanSupplier runConfirm;
	private Supplier<List> runValidator;
	private BooleanSupplier saveConfirm;
	private BooleanSupplier canRunSelected;
	private Runnable onRunSelected;
	private Runnable onSaveMappings;
	private BooleanSupplier onLoadMappings;

	/**
	 * @param taskFactory makes the task to save from the tab's settings, under the given name;
	 *            true asks for a task under a new id
	 */
	public EditableTask(UUID taskId, String taskName, UUID folderId, TaskType taskType, Supplier<List> validator,
			Shell shell, BiFunction<String, Boolean, ? extends AbstractTask> taskFactory,
			Consumer<AbstractTask> onSaved, Runnable onRun, BooleanSupplier dirtyCheck,
			Function<Boolean, Boolean> closeHandler, TabItemHolder tabItem) {
		this.taskId = taskId;
		this.taskName = taskName;
		this.folderId = folderId;
		this.taskType = taskType;
		this.validator = validator;
		this.shell = shell;
		this.taskFactory = taskFactory;
		this.onSaved = onSaved;
		this.onRun = onRun;
		this.dirtyCheck = dirtyCheck;
		this.closeHandler = closeHandler;
		this.tabItem = tabItem;
	}

	/**
	 * @return the id of the saved task, or null while the task was never saved
	 */
	public UUID getTaskId() {
		return taskId;
	}

	/**
	 * @return the name of the saved task, or null while the task was never saved
	 */
	public String getTaskName() {
		return taskName;
	}

	public String getName() {
		return getTaskName();
	}

	public void setName(String name) {
		this.taskName = name;
	}

	public UUID getFolderId() {
		return folderId;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	/**
	 * The shell the task's dialogs open on; follows the tab when it moves to another window.
	 */
	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public TabItemHolder getTabItem() {
		return tabItem;
	}

	/**
	 * Whether the tab holds changes not saved into the task.
	 */
	public boolean isDirty() {
		return dirtyCheck != null && dirtyCheck.getAsBoolean();
	}

	/**
	 * Shows the reasons the task can't be saved or run, if there are any.
	 *
	 * @return true when there are none
	 */
	private boolean validate(String action) {
		Supplier<List> check = "run".equals(action) && runValidator != null ? runValidator : validator;
		List errors = check == null ? List.of() : check.get();
		if (errors == null || errors.isEmpty()) {
			return true;
		}
		DialogUtils.showError(shell, "Cannot " + action + " task", StringUtils.join(errors, "\n"));
		return false;
	}

	/**
	 * Runs the task as the tab has it, once it is valid and the licence allows it.
	 */
	public void run() {
		if ((canRun == null || canRun.getAsBoolean()) && validate("run") && confirmRun()) {
			onRun.run();
		}
	}

	/**
	 * Sets what the tab offers for its selected units: the reasons they can't be run, the licence
	 * check and the run itself; null where the tab has no run of selected units.
	 */
	public void setRunSelected(Supplier<List> selectedValidator, BooleanSupplier canRunSelected,
			Runnable onRunSelected) {
		this.selectedValidator = selectedValidator;
		this.canRunSelected = canRunSelected;
		this.onRunSelected = onRunSelected;
	}

	/**
	 * @param canRun the licence check asked before the whole task runs
	 * @param runConfirm asks the user before the task or its selected units run; null to ask nothing
	 * @param copier makes a new task of the selected units under the given name
	 */
	public void setChecks(BooleanSupplier canRun, BooleanSupplier runConfirm,
			Function<String, ? extends AbstractTask> copier) {
		this.canRun = canRun;
		this.runConfirm = runConfirm;
		this.copier = copier;
	}

	/**
	 * @param runValidator the reasons the task can't be run, where they are more than those it can't
	 *            be saved for; null when they are the same
	 * @param saveConfirm asks the user before the task is saved; null to ask nothing
	 */
	public void setSaveChecks(Supplier<List> runValidator, BooleanSupplier saveConfirm) {
		this.runValidator = runValidator;
		this.saveConfirm = saveConfirm;
	}

	private boolean confirmRun() {
		return runConfirm == null || runConfirm.getAsBoolean();
	}

	/**
	 * Sets the tab's writing and reading of its mappings to and from a file; null where it has none.
	 */
	public void setMappings(Runnable onSaveMappings, BooleanSupplier onLoadMappings) {
		this.onSaveMappings = onSaveMappings;
		this.onLoadMappings = onLoadMappings;
	}

	public boolean hasRunSelected() {
		return onRunSelected != null;
	}

	public boolean canCopy() {
		return copier != null;
	}

	public boolean hasMappings() {
		return onSaveMappings != null;
	}

	/**
	 * Runs the selected units of the task, once they are valid and the licence allows it.
	 */
	public void runSelected() {
		if (canRunSelected != null && !canRunSelected.getAsBoolean()) {
			return;
		}
		List errors = selectedValidator == null ? List.of() : selectedValidator.get();
		if (errors != null && !errors.isEmpty()) {
			DialogUtils.showError(shell, "Cannot run task", StringUtils.join(errors, "\n"));
			return;
		}
		if (confirmRun()) {
			onRunSelected.run();
		}
	}

	/**
	 * Saves the selected units as a new task of their own, under a name the user gives; the tab
	 * stays on its own task.
	 */
	public void copySelected() {
		String suggested = StringUtils.isBlank(taskName) ? taskType.getDescription() : taskName;
		NameInputDialog dialog = new NameInputDialog(shell, "Save selected as task", "Please enter the task name",
				suggested, suggested);
		if (dialog.open() != Window.OK) {
			return;
		}
		AbstractTask task = copier.apply(dialog.getValue());
		task.setFolderId(folderId);
		DisplayNames.getInstance().save(task);
		if (new TaskSavedDialog(shell).open() == Window.OK) {
			AppWindow.getInstance().showTasks();
		}
	}

	public void saveMappings() {
		onSaveMappings.run();
	}

	/**
	 * @return whether mappings were loaded into the tab
	 */
	public boolean loadMappings() {
		return onLoadMappings.getAsBoolean();
	}

	/**
	 * Saves the task into the task list.
	 *
	 * @param validate whether the task must be valid to be saved
	 * @param overwrite whether the saved task is replaced (save) rather than a new one made (save
	 *            as); a task never saved is always saved as a new one
	 * @param folder the folder of the task list to save into, null for the task's own folder
	 * @return whether the task was saved
	 */
	public boolean saveTask(boolean validate, boolean overwrite, UUID folder) {
		if (validate && !validate("save")) {
			return false;
		}
		if (saveConfirm != null && !saveConfirm.getAsBoolean()) {
			return false;
		}
		boolean asNew = !overwrite || taskId == null || StringUtils.isBlank(taskName);
		String name = taskName;
		if (asNew) {
			String suggested = StringUtils.isBlank(taskName) ? taskType.getDescription() : taskName;
			NameInputDialog dialog = new NameInputDialog(shell, "Save task", "Please enter the task name", suggested,
					suggested);
			if (dialog.open() != Window.OK) {
				return false;
			}
			name = dialog.getValue();
		}
		AbstractTask task = taskFactory.apply(name, asNew);
		task.setFolderId(folder != null ? folder : folderId);
		if (!asNew) {
			AbstractTask saved = DisplayNames.getInstance().findTask(taskId, taskName);
			if (saved != null) {
				task.setName(saved.getName());
				task.setSchedule(saved.getSchedule());
				DisplayNames.getInstance().remove(saved);
			}
		}
		DisplayNames.getInstance().save(task);
		if (AppInfo.hasFeature(Feature.TASKS)) {
			TaskScheduler.SCHEDULER.arm(task);
		}
		taskId = task.getId();
		taskName = task.getName();
		folderId = task.getFolderId();
		onSaved.accept(task);
		if (asNew && new TaskSavedDialog(shell).open() == Window.OK) {
			AppWindow.getInstance().showTasks();
		}
		return true;
	}

	/**
	 * Saves the changes into the task (asked when a tab with unsaved changes closes).
	 *
	 * @return whether they were saved
	 */
	public boolean saveChanges(boolean validate) {
		return saveTask(validate, true, null);
	}

	/**
	 * The toolbar's task button: saves the task as a new one.
	 */
	public void performTaskAction() {
		saveTask(true, false, null);
	}

	/**
	 * Detaches the tab from its saved task: the next save makes a new task.
	 */
	public void reset() {
		taskId = null;
		taskName = null;
	}

	/**
	 * Closes the tab, asking first when it holds unsaved changes.
	 *
	 * @return whether the tab was closed
	 */
	public boolean close() {
		return closeHandler.apply(false);
	}
}
