package app.schedule.ui;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabSettings;

/**
 * Tab settings whose state is always a new LocalTaskPage for the given context. The map constructor
 * hands stored values to TabDefinition.
 */
public class TasksTab extends TabSettings {

    public TasksTab() {
    }

    public TasksTab(Map<String, Object> map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "TasksTab";
    }

    @Override
    public Stateful createTab(TabContext context) {
        return createPage(context);
    }

    public LocalTaskPage createPage(TabContext context) {
        return new LocalTaskPage(this, context);
    }

}
