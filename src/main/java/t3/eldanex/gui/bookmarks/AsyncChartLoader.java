package t3.eldanex.gui.bookmarks;

import java.util.Map;

import t3.utils.tabs.AbstractTab;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * Tab descriptor of type "BookmarkTab" with order 2. Its state is a new BookmarkTab.
 */
public class AsyncChartLoader extends AbstractTab {
    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    public String getType() {
        return "BookmarkTab";
    }

    /**
     * The map is passed unchanged to AbstractTab.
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
    public Stateful createState(TabContext _tabContext) {
        return createTab(_tabContext);
    }
}
