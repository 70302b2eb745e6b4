package t3.utils.aq.tabfolder;

import java.util.function.Consumer;

import t3.utils.widgets.SplitPane;

/**
 * Disposes a sash of the container whose children are all gone.
 */
class EmptySashDisposer implements Consumer<SplitPane> {

	final TabFolderContainer manager;

	EmptySashDisposer(TabFolderContainer manager) {
		this.manager = manager;
	}

	@Override
	public void accept(SplitPane sash) {
		sash.dispose();
	}
}
