package t3.tasks.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import app.schedule.ui.EditableTask;
import app.schedule.ui.SelectionBinding;
import app.schedule.ui.TaskTabHost;

/**
 * Builds the task toolbar ({@link TaskTabHost}) of a task editor tab: the labels of its run items
 * and the tab's extra items.
 */
public class TaskToolbarBuilder {

    private String runLabel;
    private String runSelectedLabel;
    private List<SelectionBinding> extraItems = new ArrayList<>();

    /**
     * The toolbar of a task tab: "Run" and "Run selected", no extra items.
     */
    public TaskToolbarBuilder standard() {
        runLabel = "Run";
        runSelectedLabel = "Run selected";
        return this;
    }

    public TaskToolbarBuilder setRunLabel(String runLabel) {
        this.runLabel = runLabel;
        return this;
    }

    /**
     * @param runSelectedLabel the label of the run item's drop-down entry that runs the selected units
     */
    public TaskToolbarBuilder setRunSelectedLabel(String runSelectedLabel) {
        this.runSelectedLabel = runSelectedLabel;
        return this;
    }

    /**
     * @param extraItems the tab's own items, on the right of the toolbar
     */
    public TaskToolbarBuilder setExtraItems(List<SelectionBinding> extraItems) {
        this.extraItems = extraItems;
        return this;
    }

    public TaskTabHost create(Composite parent, int style, EditableTask task) {
        return new TaskTabHost(parent, style, task, runLabel, runSelectedLabel, extraItems);
    }
}
