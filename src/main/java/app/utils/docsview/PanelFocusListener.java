/*
 * Focus handler that makes the panel the active one whenever the control it is attached to gains
 * focus.
 */
package app.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PanelFocusListener extends FocusAdapter {
	final DocsView panel;
	
	PanelFocusListener(DocsView panel) {
		this.panel = panel;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		panel.activate();
	}
}
