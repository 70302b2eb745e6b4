/*
 * Groups saved tasks under the folder's id. The children are not held by the folder but looked up
 * through DisplayNames on every call, so the item count, connection ids, opening, running and the
 * run check follow the current store. Each action loops over the direct children, and a child
 * folder passes the call on to its own children in turn.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import app.schedule.ui.TaskType;
import t3.utils.aq.tabfolder.TabFolderContainer;

/**
 * A folder of the saved tasks: it holds the tasks (and folders) whose folder id is its id.
 * Opening, running or checking a folder does so for every task in it.
 */
public final class TaskFolder extends AbstractTask {

    public TaskFolder(String name) {
        super(name);
    }

    TaskFolder(Map map) {
        super(map);
    }

    private List<AbstractTask> getTasks() {
        // A top-level folder has no folder id, but its children are still found by its own id.
        return DisplayNames.getInstance().getChildren(getId());
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.FOLDER;
    }

    @Override
    public boolean hasChildren() {
        return !getTasks().isEmpty();
    }

    @Override
    public String getDetails() {
        return getName() + "\n\n" + getTasks().size() + " item(s)";
    }

    @Override
    public List getConnectionIds() {
        // Ids are appended per child without merging, so two tasks on the same connection give
        // that id twice.
        List ids = new ArrayList();
        for (AbstractTask task : getTasks()) {
            ids.addAll(task.getConnectionIds());
        }
        return ids;
    }

    @Override
    public AbstractTask cloneTask() {
        // Only the name and parent folder carry over. The children are found by id, so none of
        // them come with the copy.
        TaskFolder copy = new TaskFolder(getName());
        copy.setFolderId(getFolderId());
        return copy;
    }

    @Override
    public void open(TabFolderContainer tabFolder) {
        for (AbstractTask task : getTasks()) {
            task.open(tabFolder);
        }
    }

    @Override
    public void runTask(boolean showDesktopNotification) {
        for (AbstractTask task : getTasks()) {
            task.runTask(showDesktopNotification);
        }
    }

    @Override
    public boolean canRun(Shell shell) {
        // allMatch gives true for an empty folder and stops at the first task that refuses, so the
        // checks of the tasks after it are not run.
        return getTasks().stream().allMatch(task -> task.canRun(shell));
    }
}
