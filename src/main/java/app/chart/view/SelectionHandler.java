/*
 * On widget selection, asks the owning panel to copy its statistics.
 */
package app.chart.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter{
	final InspectorPanel owner;

	SelectionHandler(InspectorPanel owner){
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e){
		owner.copyStatistics();
	}
}
