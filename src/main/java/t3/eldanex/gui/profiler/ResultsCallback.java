package t3.eldanex.gui.profiler;

import app.utils.DocumentQuery;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ResultsListener;
import t3.utils.stream.fetch.RetrievalListener;

/**
 * Hands the outcome of a profiler page load to its view on the UI thread. An outcome for a load
 * the view no longer waits for (another handle is current) is dropped. A failed load ends the
 * operation first and then reports the query error, so a view may start the next load from it.
 */
class ResultsCallback implements RetrievalListener
{
	final ProfilerService service;
	final ResultsListener view;
	final DocumentHandle handle;

	ResultsCallback( ProfilerService service, ResultsListener view, DocumentHandle handle )
	{
		this.service = service;
		this.view = view;
		this.handle = handle;
	}

	@Override
	public void onSuccess( DocumentQuery tracker )
	{
		deliver( tracker, false );
	}

	@Override
	public void onFinish( DocumentQuery tracker )
	{
		deliver( tracker, true );
	}

	private void deliver( DocumentQuery tracker, boolean cancelled )
	{
		view.asyncExecOnUiThread( () -> {
			if ( !view.isCurrentHandle( handle ) )
				return;
			view.onResultsLoaded( tracker, cancelled );
			view.onOperationFinished();
		} );
	}

	@Override
	public void onError( DocumentQuery tracker, Throwable ex )
	{
		view.asyncExecOnUiThread( () -> {
			if ( !view.isCurrentHandle( handle ) )
				return;
			view.onOperationFailed( ex.getMessage(), ex );
			view.onQueryError( tracker, ex );
		} );
	}
}
