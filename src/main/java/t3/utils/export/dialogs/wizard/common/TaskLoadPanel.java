package t3.utils.export.dialogs.wizard.common;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;

import app.schedule.ui.TaskType;
import app.task.AbstractTask;
import app.task.SizeHints;
import app.task.TaskTree;

/**
 * The saved tasks of the given types (with the task folders) to pick one from: the owner is given
 * the selected tasks on every selection change, and a double-click loads the selected task.
 */
public class TaskLoadPanel {

	private final TaskTree taskTree;

	/**
	 * @param onSelection given the selected tasks (and folders) on every selection change
	 * @param onLoad run on a double-click in the tree
	 * @param taskTypes the types of the tasks shown
	 */
	public TaskLoadPanel(Composite parent, Consumer<List> onSelection, Runnable onLoad, Set taskTypes) {
		taskTree = new TaskTree(parent, false, SizeHints.of(500, 300, 200), onSelection::accept, () -> {
		}, true);
		taskTree.setSelectionMode(0);
		taskTree.getViewer().addFilter(new TaskTypeFilter(taskTypes));
		taskTree.getViewer().addDoubleClickListener(event -> onLoad.run());
		taskTree.setup();
	}

	public static String getTitle() {
		return "Load task";
	}

	/**
	 * The page description naming the task types to choose from, e.g. "Select a saved Export task
	 * to load."
	 */
	public static String describeSelection(Set taskTypes) {
		String types = ((Set<TaskType>) taskTypes).stream().map(TaskType::getDescription)
				.collect(Collectors.joining(" or "));
		return "Select a saved " + types + " task to load.";
	}

	/** Shows the folders and the tasks of the given types. */
	private static final class TaskTypeFilter extends ViewerFilter {
		private final Set taskTypes;

		TaskTypeFilter(Set taskTypes) {
			this.taskTypes = taskTypes;
		}

		@Override
		public boolean select(Viewer viewer, Object parent, Object element) {
			AbstractTask task = (AbstractTask) element;
			return task.isFolder() || taskTypes.contains(task.getTaskType());
		}
	}
}
