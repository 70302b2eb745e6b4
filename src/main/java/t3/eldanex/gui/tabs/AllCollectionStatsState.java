package t3.eldanex.gui.tabs;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * The saved state of a tab showing the statistics of all collections of a database; it rebuilds
 * the tab when the session is restored.
 */
@SuppressWarnings("serial")
public class AllCollectionStatsState extends TabState {

	@Override
	public Stateful restore(TabContext context) {
		return new AllCollectionStatsTab(this, context);
	}
}
