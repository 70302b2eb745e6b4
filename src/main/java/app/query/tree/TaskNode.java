package app.query.tree;

import java.util.Collection;
import java.util.Collections;

import app.task.AbstractTask;
import t3.utils.gui.images.IconName;

/**
 * Node of one saved task below the tasks section of the sharing tree.
 */
public class TaskNode extends TreeNode {

	private final AbstractTask taskItem;

	public TaskNode(AbstractTask taskItem, TreeNode parent) {
		super(parent);
		this.taskItem = taskItem;
	}

	public AbstractTask getTaskItem() {
		return taskItem;
	}

	@Override
	public String getName() {
		return taskItem.getName();
	}

	@Override
	public IconName getIcon() {
		return taskItem.getNodeType().getIcon();
	}

	@Override
	public Collection getChildren() {
		return Collections.emptyList();
	}

	@Override
	public boolean isFolder() {
		return taskItem.isFolder();
	}

	@Override
	void refresh() {
		// a task node has no children to rebuild
	}
}
