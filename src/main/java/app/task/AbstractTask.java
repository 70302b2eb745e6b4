package app.task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

import app.schedule.ui.TaskType;
import app.sharing.AccountKey;
import app.sharing.ConnectionType;
import app.sharing.ResourceNode;
import app.utils.XStreamSerializer;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.sharing.AppContext;
import t3.utils.model.EditorModel;

/**
 * A saved task of the task list (an export, import, migration, compare, masking or script job):
 * its id, name, the folder it sits in and its schedule. Subclasses hold the job and run it. A
 * task is stored as the map of {@link #toMap()} and read back by the subclass's map constructor;
 * shared, it is a node of the sharing tree holding that map as XML.
 */
public abstract class AbstractTask extends ResourceNode {

	private String name;
	private UUID folderId;
	private Schedule schedule;

	protected AbstractTask(String name) {
		setId(UUID.randomUUID());
		this.name = name;
	}

	/**
	 * Reads the entries written by {@link #toMap()}; a map without an id gets a new one.
	 */
	protected AbstractTask(Map map) {
		Object storedId = map.get("id");
		setId(storedId != null ? UUID.fromString(storedId.toString()) : UUID.randomUUID());
		this.name = (String) map.get("name");
		Object storedFolder = map.get("folderId");
		this.folderId = storedFolder != null ? UUID.fromString(storedFolder.toString()) : null;
		this.schedule = (Schedule) map.get("schedule");
	}

	/**
	 * Completes a task once the subclass has set its job: a task without a name is named after
	 * its type.
	 */
	public void initialize() {
		if (StringUtils.isBlank(name)) {
			name = getTaskType().getDescription();
		}
	}

	/**
	 * The entries every task stores; subclasses add their version and job.
	 */
	protected Map toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", getTaskType().getType());
		map.put("id", getId().toString());
		map.put("name", name);
		if (folderId != null) {
			map.put("folderId", folderId.toString());
		}
		if (schedule != null) {
			map.put("schedule", schedule);
		}
		return map;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the folder the task sits in, or null at the top level
	 */
	public UUID getFolderId() {
		return folderId;
	}

	public void setFolderId(UUID folderId) {
		this.folderId = folderId;
	}

	public boolean hasFolder() {
		return folderId != null;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public abstract TaskType getTaskType();

	/** The type shown for the task in the task tree. */
	public AccountKey getNodeType() {
		return getTaskType();
	}

	public boolean isFolder() {
		return getTaskType() == TaskType.FOLDER;
	}

	/** A task holds no other tasks; only folders do. */
	public boolean hasChildren() {
		return false;
	}

	public boolean isGroup() {
		return hasChildren();
	}

	public boolean isContainerOrGroup() {
		return isFolder() || isGroup();
	}

	/** The text of the task's details pane. */
	public abstract String getDetails();

	/** The ids of the saved connections the task uses. */
	public abstract List getConnectionIds();

	/** A new task with the same job under a new id. */
	public abstract AbstractTask cloneTask();

	/** A copy of the task under its own id and folder, for its tab to edit (Save task saves the task itself). */
	public AbstractTask copy() {
		AbstractTask copy = cloneTask();
		copy.setId(getId());
		copy.setFolderId(getFolderId());
		return copy;
	}

	/** The task itself, typed by the subclass. */
	public AbstractTask copy3() {
		return this;
	}

	/** Opens the task's editor tab. */
	public abstract void open(TabFolderContainer tabFolder);

	/**
	 * Runs the task's job.
	 */
	public abstract void runTask(boolean showDesktopNotification);

	/**
	 * Whether the licence allows running the task now; may ask the user (over the shell).
	 */
	public abstract boolean canRun(Shell shell);

	/**
	 * Whether the licence allows scheduling the task.
	 */
	public boolean canSchedule(Shell shell) {
		return canRun(shell);
	}

	/** Whether the edition allows the task's type, asking nothing. */
	public boolean isLicensedForUse() {
		return getTaskType().canBeUsedWithCurrentLicense(true);
	}

	/** Whether the task may be run to evaluate it (its validation errors shown). */
	public boolean isLicensedForEvaluation() {
		return isLicensedForUse();
	}

	/** Whether the task uses a feature the edition restricts. */
	public boolean isFeatureRestricted() {
		return !isLicensedForUse();
	}

	/** Whether the saved state of the task (a tracked operation) can be resumed from. */
	public boolean isStateDecryptable() {
		return true;
	}

	/**
	 * Whether the task can run right away: licensed, not restricted and its state readable.
	 */
	public boolean canExecuteNow() {
		return isLicensedForUse() && !isFeatureRestricted() && isStateDecryptable();
	}

	/**
	 * The reasons the task can't run; the list is new on each call, so callers may add to it.
	 */
	public List getValidationErrors() {
		List<String> errors = new ArrayList<>();
		if (StringUtils.isBlank(name)) {
			errors.add("The task has no name.");
		}
		if (!isLicensedForUse()) {
			errors.add("The " + getTaskType().getDescription() + " task is not available in this edition.");
		}
		return errors;
	}

	/**
	 * Tells the user when a connection the task uses is no longer saved.
	 */
	public void checkSources(Shell shell) {
		for (Object connectionId : getConnectionIds()) {
			if (connectionId instanceof UUID && !ConnectionManager.getInstance().contains((UUID) connectionId)) {
				DialogUtils.showError(shell, "Missing connection",
						"The task '" + name + "' uses a connection that is no longer saved.");
				return;
			}
		}
	}

	public boolean isExportable() {
		return !isFolder();
	}

	public boolean isResumable() {
		return false;
	}

	/**
	 * The definition the task is saved under outside the task list; the task types that can be
	 * saved that way give theirs, the others have none (null).
	 */
	public EditorModel createEditorModel() {
		return null;
	}

	/**
	 * The shared task of the XML written by {@link #toXml()}, placed under the context's parent;
	 * null for a type that cannot be read here.
	 */
	public static ResourceNode fromXml(String xml, AppContext context) {
		AbstractTask task = DisplayNames.read((Map) XStreamSerializer.newXStream().fromXML(xml));
		if (task != null && context != null && context.getParentId() != null) {
			task.setParentId(UUID.fromString(context.getParentId()));
		}
		return task;
	}

	@Override
	public String toXml() {
		return XStreamSerializer.newXStream().toXML(toMap());
	}

	@Override
	public ConnectionType getType2() {
		return ConnectionType.TASK;
	}

	@Override
	public ResourceNode newInstance() {
		return cloneTask();
	}

	@Override
	public String getDisplayText() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
