/*
 * Moves the panel back one page when the button is clicked. The move happens only if
 * AppInfo.checkFeature allows the query profiler feature for the panel's shell.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;

class PrevPageListener extends SelectionAdapter
{
	final DocumentsPanel panel;

	PrevPageListener( DocumentsPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		if ( !AppInfo.checkFeature( panel.parent.getShell(), Feature.QUERY_PROFILER ) )
			return;

		panel.showPrevPage();
	}
}
