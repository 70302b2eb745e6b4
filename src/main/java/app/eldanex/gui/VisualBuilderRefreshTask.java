package app.eldanex.gui;

import java.util.TimerTask;

/**
 * Timer task of a collection tab: carries out a visual query builder refresh that was deferred
 * while the query was being edited.
 */
class VisualBuilderRefreshTask extends TimerTask {
	final CollectionTab owner;

	VisualBuilderRefreshTask(CollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refreshVisualBuilder(false);
	}
}
