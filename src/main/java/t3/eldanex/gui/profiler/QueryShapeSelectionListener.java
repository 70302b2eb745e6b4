package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * Handles clicks on the query shape button: switches the profiler to
 * grouping by query hash and reloads the data.
 */
class QueryShapeSelectionListener extends SelectionAdapter
{
	final QueryProfilerTab owner;

    QueryShapeSelectionListener( QueryProfilerTab owner )
    {
	    this.owner = owner;
    }

	@Override
    public void widgetSelected( SelectionEvent e )
    {
		// Acts only when the button becomes selected; a click that deselects it does nothing.
		if ( owner.queryShapeButton.getSelection() )
		{
			if ( !AppInfo.checkFeature( owner.getShell(), Feature.QUERY_PROFILER ) )
				return;

			// The two mode buttons are kept mutually exclusive by hand, and controls stay disabled
			// until the reload finishes.
			owner.exactQueryButton.setSelection( false );

			owner.setControlsEnabled( false );
			
			// Grouping is switched before refreshData so the reload uses the new mode.
			owner.groupByQueryHash = true;
			owner.refreshData( false );
			
			owner.updateView();
		}
    }

}
