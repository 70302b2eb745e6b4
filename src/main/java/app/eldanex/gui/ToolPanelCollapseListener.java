/*
 * Toggles the tool panel's collapsed state each time the attached widget is selected, flipping it
 * back on the next click.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolPanelCollapseListener extends SelectionAdapter {
	final ToolPanel toolPanel;
	
	ToolPanelCollapseListener(ToolPanel toolPanel) {
		this.toolPanel = toolPanel;
	}
	public void widgetSelected(SelectionEvent e) {
		toolPanel.toggleCollapsed();
	}		
}
