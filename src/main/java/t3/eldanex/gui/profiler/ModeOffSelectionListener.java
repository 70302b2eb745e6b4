package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * Handles clicks on the exact query button: switches the profiler back to
 * the list of individual queries and reloads the data.
 */
class ModeOffSelectionListener extends SelectionAdapter
{
	final QueryProfilerTab owner;

    ModeOffSelectionListener( QueryProfilerTab owner )
    {
	    this.owner = owner;
    }

	@Override
    public void widgetSelected( SelectionEvent e )
    {
		// Acts only when the button becomes selected. Without the feature it returns before the
		// other button or grouping flag changes.
		if ( owner.exactQueryButton.getSelection() )
		{
			if ( !AppInfo.checkFeature( owner.getShell(), Feature.QUERY_PROFILER ) )
				return;

			owner.queryShapeButton.setSelection( false );

			owner.setControlsEnabled( false );
			
			// Must be set before refreshData so the reload lists individual queries.
			owner.groupByQueryHash = false;
			owner.refreshData( false );

			owner.updateView();
		}
    }

}
