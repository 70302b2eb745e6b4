package t3.eldanex.gui.bookmarks;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * Tab descriptor of type "BookmarkTab" with priority 2. Its state is a new BookmarkTab.
 */
public class AsyncChartLoader extends TabState {
    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getType() {
        return "BookmarkTab";
    }

    /**
     * The map is passed unchanged to TabState.
     */
    public AsyncChartLoader(Map m) {
        super(m);
    }

    public BookmarkTab createTab(TabContext context) {
        return new BookmarkTab(this, context);
    }

    public AsyncChartLoader() {
    }

    @Override
    public Stateful createStateful(TabContext _tabContext) {
        return createTab(_tabContext);
    }
}
