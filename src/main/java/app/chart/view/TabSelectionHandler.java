/*
 * On tab change, moves keyboard focus into the comments control when the comments tab is now
 * selected, then requests activation through the delegate.
 */
package app.chart.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionHandler extends SelectionAdapter {
	final InspectorPanel owner;
	final ChoiceDelegate listener;

	TabSelectionHandler(InspectorPanel owner, ChoiceDelegate listener){
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void widgetSelected(SelectionEvent e){
		if( this.owner.tabs.getSelection().getControl() == this.owner.commentsTab )
			this.owner.comments.setFocus();
		this.listener.activate();
	}
}
