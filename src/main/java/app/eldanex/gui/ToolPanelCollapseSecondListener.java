/*
 * Toggles the tool panel's collapsed state on each selection, with the same effect as
 * ToolPanelCollapseListener on the same panel.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolPanelCollapseSecondListener extends SelectionAdapter {
	final ToolPanel toolPanel;
	
	ToolPanelCollapseSecondListener(ToolPanel toolPanel) {
		this.toolPanel = toolPanel;
	}
	public void widgetSelected(SelectionEvent e) {
		toolPanel.toggleCollapsed();
	}		
}
