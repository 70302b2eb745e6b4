/*
 * On focus gained, forwards an activation request to the owning panel's listener.
 */
package app.chart.view;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusHandler extends FocusAdapter{
	final InspectorPanel owner;

	FocusHandler(InspectorPanel owner){
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e){
		owner.listener.activate();
	}
}
