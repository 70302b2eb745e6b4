/*
 * On selection, runs the holder's scan method action when one is set; when none is set, the click
 * does nothing.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanMethodSelectionListener extends SelectionAdapter
{
	final DragAndDropComposite holder;

	ScanMethodSelectionListener(DragAndDropComposite holder)
	{
		this.holder = holder;
	}

	public void widgetSelected(SelectionEvent e)
	{
		if (holder.scanMethodAction != null)
			holder.scanMethodAction.run();
	}
}
