package t3.eldanex.gui.tabs;

import java.util.Map;

import t3.eldanex.gui.index.IndexManagerTab;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * Saved-state type for the index manager tab (IndexManagerTab); getType and getVersion identify the stored data, and
 * createStateful rebuilds the tab from it.
 */
public class IndexPropertiesTabType extends TabState {
	
	public IndexPropertiesTabType() {
	}

	public IndexPropertiesTabType(Map v) {
		super(v);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "IndexPropertiesTab";
	}

	public IndexManagerTab createTab(final TabContext context) {
		return new IndexManagerTab(this, context);
	}

	@Override
	public Stateful createStateful(TabContext context) {
		return createTab(context);
	}
}
