/*
 * A TabDescriptor that reports type "SearchTab" and version 1, and builds a new SearchTab from
 * itself and a TabContext; createStateful returns that tab, so each call makes one.
 */
package t3.eldanex.gui.search;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

public class SearchTabType extends TabDescriptor {

    public SearchTabType() {}

    public SearchTabType(Map p) {
        super(p);
    }

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "SearchTab";
	}
	
	public SearchTab createTab(TabContext ctx) {
		return new SearchTab(this, ctx);
	}

	@Override
	public Stateful createStateful(TabContext ctx) {
		return createTab(ctx);
	}
	
}
