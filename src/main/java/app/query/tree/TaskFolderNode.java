package app.query.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.task.AbstractTask;
import app.task.DisplayNames;
import t3.utils.gui.images.IconName;

/**
 * Tree folder that holds the task items for either the personal or shared scope. Only the
 * personal scope lists tasks.
 */
public class TaskFolderNode extends AbstractContainerSection {

	/** Snapshot of the tasks exposed by this folder keyed by task. */
	protected final Map<AbstractTask, TaskNode> childrenById = new LinkedHashMap<>();

	public TaskFolderNode(QueryNode owner) {
		super(owner);
	}

	private List<AbstractTask> loadTasks() {
		if (isPersonal()) {
			// Only the personal scope loads tasks; the shared scope is always empty.
			return DisplayNames.getInstance().getChildren(null);
		}
		return Collections.emptyList();
	}

	@Override
	public void refresh() {
		// Each refresh creates new task nodes, so references to earlier nodes no longer match the
		// children.
		childrenById.clear();
		loadTasks().forEach(task -> childrenById.put(task, new TaskNode(task, this)));
	}

	@Override
	public String getName() {
		// The count reflects the last refresh, for example "My tasks (3)".
		return (isPersonal() ? "My" : "Shared") + " tasks (" + childrenById.size() + ")";
	}

	@Override
	public IconName getIcon() {
		return IconName.FolderTasks;
	}

	@Override
	public Collection<?> getChildren() {
		return childrenById.values();
	}

	@Override
	public boolean accepts(TreeNode child) {
		return child instanceof TaskNode;
	}
}
