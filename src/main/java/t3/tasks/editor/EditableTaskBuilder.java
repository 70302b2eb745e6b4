package t3.tasks.editor;

import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.schedule.ui.EditableTask;
import app.schedule.ui.TaskType;
import app.task.AbstractTask;
import t3.utils.aq.tabfolder.TabItemHolder;

/**
 * Builds the {@link EditableTask} of a task editor tab from the tab's saved task (id, name,
 * folder), its type and the callbacks through which the task and its checks come from the tab.
 */
public class EditableTaskBuilder {

    private UUID taskId;
    private String taskName;
    private UUID folderId;
    private TaskType taskType;
    private Supplier<List> validator;
    private Shell shell;
    private BiFunction<String, Boolean, ? extends AbstractTask> taskFactory;
    private Consumer<AbstractTask> onSaved;
    private Runnable onRun;
    private BooleanSupplier dirtyCheck;
    private Function<Boolean, Boolean> closeHandler;
    private TabItemHolder tabItem;
    private Supplier<List> selectedValidator;
    private Function<String, ? extends AbstractTask> copier;
    private BooleanSupplier canRun;
    private BooleanSupplier runConfirm;
    private Supplier<List> runValidator;
    private BooleanSupplier saveConfirm;
    private BooleanSupplier canRunSelected;
    private Runnable runSelected;
    private Runnable saveMappings;
    private BooleanSupplier loadMappings;

    public EditableTaskBuilder taskId(UUID taskId) {
        this.taskId = taskId;
        return this;
    }

    public EditableTaskBuilder taskName(String taskName) {
        this.taskName = taskName;
        return this;
    }

    public EditableTaskBuilder folderId(UUID folderId) {
        this.folderId = folderId;
        return this;
    }

    public EditableTaskBuilder taskType(TaskType taskType) {
        this.taskType = taskType;
        return this;
    }

    /**
     * @param validator the reasons the task can't be saved or run; empty when it can
     */
    public EditableTaskBuilder validator(Supplier<List> validator) {
        this.validator = validator;
        return this;
    }

    public EditableTaskBuilder shell(Shell shell) {
        this.shell = shell;
        return this;
    }

    /**
     * @param taskFactory makes the task to save under the given name; true asks for a new id
     */
    public EditableTaskBuilder taskFactory(BiFunction<String, Boolean, ? extends AbstractTask> taskFactory) {
        this.taskFactory = taskFactory;
        return this;
    }

    /**
     * @param onSaved told of the task once it is saved
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractTask> EditableTaskBuilder onSaved(Consumer<T> onSaved) {
        this.onSaved = (Consumer<AbstractTask>) onSaved;
        return this;
    }

    public EditableTaskBuilder onRun(Runnable onRun) {
        this.onRun = onRun;
        return this;
    }

    /**
     * @param dirtyCheck whether the tab holds unsaved changes
     */
    public EditableTaskBuilder dirtyCheck(BooleanSupplier dirtyCheck) {
        this.dirtyCheck = dirtyCheck;
        return this;
    }

    /**
     * @param closeHandler closes the tab (true: without asking); answers whether it closed
     */
    public EditableTaskBuilder closeHandler(Function<Boolean, Boolean> closeHandler) {
        this.closeHandler = closeHandler;
        return this;
    }

    public EditableTaskBuilder tabItem(TabItemHolder tabItem) {
        this.tabItem = tabItem;
        return this;
    }

    /**
     * @param selectedValidator the reasons the selected units can't be run; empty when they can
     */
    public EditableTaskBuilder setSelectedWarningsSupplier(Supplier<List> selectedValidator) {
        this.selectedValidator = selectedValidator;
        return this;
    }

    /**
     * @param copier makes a new task of the selected units under the given name
     */
    public EditableTaskBuilder setCopier(Function<String, ? extends AbstractTask> copier) {
        this.copier = copier;
        return this;
    }

    /**
     * @param canRun the licence check asked before the whole task runs
     */
    public EditableTaskBuilder setCanRun(BooleanSupplier canRun) {
        this.canRun = canRun;
        return this;
    }

    /**
     * @param runConfirm asks the user before the task or its selected units run
     */
    public EditableTaskBuilder setRunConfirm(BooleanSupplier runConfirm) {
        this.runConfirm = runConfirm;
        return this;
    }

    /**
     * @param runValidator the reasons the task can't be run, where they are more than those of
     *            {@link #validator(Supplier)}, which then only hold back the save
     */
    public EditableTaskBuilder setRunValidator(Supplier<List> runValidator) {
        this.runValidator = runValidator;
        return this;
    }

    /**
     * @param saveConfirm asks the user before the task is saved
     */
    public EditableTaskBuilder setSaveConfirm(BooleanSupplier saveConfirm) {
        this.saveConfirm = saveConfirm;
        return this;
    }

    /**
     * @param canRunSelected the licence check asked before the selected units run
     */
    public EditableTaskBuilder setCanRunSelected(BooleanSupplier canRunSelected) {
        this.canRunSelected = canRunSelected;
        return this;
    }

    public EditableTaskBuilder setRunSelected(Runnable runSelected) {
        this.runSelected = runSelected;
        return this;
    }

    public EditableTaskBuilder setSaveMappings(Runnable saveMappings) {
        this.saveMappings = saveMappings;
        return this;
    }

    /**
     * @param loadMappings reads mappings from a file into the tab; answers whether it did
     */
    public EditableTaskBuilder setLoadMappings(BooleanSupplier loadMappings) {
        this.loadMappings = loadMappings;
        return this;
    }

    public EditableTask build() {
        EditableTask task = new EditableTask(taskId, taskName, folderId, taskType, validator, shell, taskFactory,
                onSaved, onRun, dirtyCheck, closeHandler, tabItem);
        task.setRunSelected(selectedValidator, canRunSelected, runSelected);
        task.setChecks(canRun, runConfirm, copier);
        task.setMappings(saveMappings, loadMappings);
        task.setSaveChecks(runValidator, saveConfirm);
        return task;
    }
}
