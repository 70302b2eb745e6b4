/*
 * Toggles whether the tool panel is visible on each selection, so two clicks restore the original
 * state.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolPanelVisibilityListener extends SelectionAdapter {
	final ToolPanel toolPanel;
	
	ToolPanelVisibilityListener(ToolPanel toolPanel) {
		this.toolPanel = toolPanel;
	}
	public void widgetSelected(SelectionEvent e) {
		toolPanel.toggleVisibility();
	}		
}
