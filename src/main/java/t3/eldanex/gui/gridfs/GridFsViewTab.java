/*
 * Tab descriptor for the GridFS view that reports its type name and priority and builds a
 * GridFsView bound to itself and the given tab context.
 */
package t3.eldanex.gui.gridfs;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

public class GridFsViewTab extends TabDescriptor {

	public GridFsViewTab() {
		super();
	}

	public GridFsViewTab(Map<String, Object> map) {
		super(map);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getType() {
		return "GridFsViewTab";
	}

	public GridFsView newView(TabContext context) {
		return new GridFsView(this, context);
	}

	@Override
	public Stateful createView(TabContext context) {
		// Delegates to newView, which returns a GridFsView here.
		return newView(context);
	}
}
