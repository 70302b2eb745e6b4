package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the page size chosen in the combo and shows the current page again in that size.
 */
class PageSizeSelectionListener extends SelectionAdapter
{
	final DocumentsPanel panel;

	PageSizeSelectionListener( DocumentsPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		panel.readPageSize( true );
		panel.refreshPage( panel.pageOffset, panel.pageSize );
	}
}
