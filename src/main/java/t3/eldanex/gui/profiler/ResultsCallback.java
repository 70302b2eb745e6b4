package t3.eldanex.gui.profiler;

import app.utils.DocumentQuery;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ResultsView;
import t3.utils.stream.fetch.RetrievalListener;

/**
 * Hands the outcome of a profiler page load to its view on the UI thread. An outcome for a load
 * the view no longer waits for (another handle is current) is dropped.
 */
class ResultsCallback implements RetrievalListener
{
	final ProfilerService service;
	final ResultsView view;
	final DocumentHandle handle;

	ResultsCallback( ProfilerService service, ResultsView view, DocumentHandle handle )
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
		} );
	}
}
