/*
 * Re-lays out the collection tab on each resize, then saves its sash weights with the tab's log.
 * The save is skipped once the sash is disposed, because SWT throws when a disposed widget is
 * queried.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.query.VisualQueryBuilder;

class WeightsUpdateListener extends ControlAdapter {
	final CollectionTab splitPanel;
	
	WeightsUpdateListener(CollectionTab panel) {
		this.splitPanel = panel;
	}
	
	public void controlResized(ControlEvent e) {
		splitPanel.refreshLayout();
		if (!splitPanel.sash.isDisposed())
			VisualQueryBuilder.saveSashWeights(splitPanel.log, splitPanel.sash.getWeights());
	}
}
