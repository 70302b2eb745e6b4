package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * SelectionAdapter that toggles a chart option of the server status tab.
 */
class ChartToggleListener extends SelectionAdapter {

	final ServerStatusTab chartTab;

	ChartToggleListener(ServerStatusTab chartTab) {
		super();
		this.chartTab = chartTab;
	}

	/**
	 * Flips the flag, applies it, then saves, so the saved settings hold the new value.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		chartTab.toggleState.set(!chartTab.toggleState.get());
		chartTab.applyToggleState();
		chartTab.saveSettings();
	}
}
