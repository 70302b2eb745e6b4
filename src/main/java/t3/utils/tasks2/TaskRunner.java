/*
 * Runs Operations and plain runnables off the calling thread and reports back. wrapOperation and
 * wrapBatch build runnables that run operations, record any Throwable and the progress on a Task,
 * and post that Task to a UI executor, which defaults to the SWT display's asyncExec.
 * startOperation, submitOperation and startBatch run those runnables on a new thread or on a given
 * executor. runForUpdate and runForDelete instead return futures of outcome objects, and
 * publisherOf streams results through ListPublisher.
 */
package t3.utils.tasks2;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Flow;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.docsview.UiExecutor;
import t3.utils.tasks.BackgroundExecutors;

public class TaskRunner
{

	public static Thread startOperation( Operation op, UiExecutor displayExecutor,
		Task task )
	{
		Runnable ronOk = wrapOperation( op, displayExecutor, task );
		// Each call creates a new named thread, and the returned Thread has already been started.
		Thread t = new NamedThread( ronOk, "server command" );
		t.start();
		return t;
	}

	public static CompletableFuture runForUpdate( Operation op )
	{
		return CompletableFuture.supplyAsync( () -> {
			final UpdateResult updateOutcome = op.runAndGetUpdate();
			return updateOutcome;
		}, BackgroundExecutors.immediateExecutor )
			.handle( ( UpdateResult res, Throwable err ) -> {
				// A non-null UpdateResult counts as success.
				if( res != null ){
					return new UpdateOutcome( res, op );
				}else{
					return new UpdateOutcome( err.getCause() );
				}
			} );
	}

	public static Flow.Publisher publisherOf( List ops )
	{
		return new ListPublisher( ops );
	}

	public static CompletableFuture runForDelete( Operation op )
	{
		return CompletableFuture.supplyAsync( () -> {
			final DeleteResult updateOutcome = op.runAndGetDelete();
			return updateOutcome;
		}, BackgroundExecutors.immediateExecutor )
			.handle( ( DeleteResult res, Throwable err ) -> {
				// If op recorded no result and did not throw, the future completes with null.
				if( op.hasResult() || err != null ){
					if( res != null ){
						return new DeleteOutcome( res, op );
					}else{
						// The cause is the Throwable that the operation threw, unwrapped from the
						// CompletionException.
						return new DeleteOutcome( err.getCause() );
					}
				}else{
					return null;
				}
			} );
	}

	public static Thread startBatch( List ops, UiExecutor displayExecutor, Task task )
	{
		Runnable ronOk = wrapBatch( ops, displayExecutor, task );
		Thread t = new NamedThread( ronOk, "server command" );
		t.start();
		return t;
	}

	public static Future submitOperation(
		ExecutorService executor,
		Operation op,
		UiExecutor displayExecutor,
		Task task )
	{
		Runnable ronOk = wrapOperation( op, displayExecutor, task );
		// The returned Future completes when the wrapped runnable ends; exceptions from op are
		// caught inside it, so get does not report them.
		Future<?> future = executor.submit( ronOk );
		return future;
	}

	public static Runnable wrapOperation( final Operation op, UiExecutor executor, final Task task )
	{
		UiExecutor uiExec;
		// With a null executor, the default SWT Display is looked up on the caller's thread, and
		// its asyncExec queues the task for the UI thread.
		if( executor != null ){
			uiExec = executor;
		}else{
			Display uiDisplay = Display.getDefault();
			Logger.debug( "Using default async executor" );
			uiExec = uiDisplay::asyncExec;
		}
		Runnable r = () -> {
			try{
				// Any Throwable from op, including Errors, is stored on the task instead of
				// propagating.
				op.run();
			}catch( Throwable t ){
				if( task != null ){
					task.setError( t );
				}
			}
			// The task is posted once, after success or failure, with op's final progress; with a
			// null task nothing is reported.
			if( task != null ){
				long p = op.getProgress();
				task.setProgress( p );
				uiExec.asyncExecOnUiThread( task );
			}
		};
		return r;
	}

	public static Runnable wrapBatch( final List ops, UiExecutor executor, final Task task )
	{
		UiExecutor uiExec;
		if( executor != null ){
			uiExec = executor;
		}else{
			Display uiDisplay = Display.getDefault();
			Logger.debug( "Using default async executor" );
			uiExec = uiDisplay::asyncExec;
		}
		Runnable r = () -> {
			// Progress accumulates across operations; for example, operations reporting 10 and 5
			// give 10 and then 15.
			int p = 0;
			try{
				for( Object it : ops ){
					Operation op = (Operation) it;
					// Operations run in list order on this single thread, and the first throw
					// skips the rest.
					op.run();
					p += op.getProgress();
					if( task != null ){
						task.setProgress( p );
						// The same task object is posted after every operation, so its run method
						// may execute several times on the UI thread.
						uiExec.asyncExecOnUiThread( task );
					}
				}
			}catch( Throwable t ){
				if( task != null ){
					task.setError( t );
				}
			}
			// A final post follows the loop whether it finished or failed. After a full run of 2
			// operations, the task has been posted 3 times.
			if( task != null ){
				task.setProgress( p );
				uiExec.asyncExecOnUiThread( task );
			}
		};
		return r;
	}

	public static Thread startWithErrorHandler(
		final Runnable operation,
		final Consumer errorHandler )
	{
		Runnable wrappedImplementation = () -> {
			try{
				// Only Exception is caught here; an Error ends the thread uncaught.
				operation.run();
			}catch( Exception e ){
				if( errorHandler != null ){
					errorHandler.accept( e );
				}else{
					Logger.info( e, "LOG TO CONSOLE: No error error callback provided." );
				}
			}
		};
		Thread t = new NamedThread( wrappedImplementation, "server command" );
		t.start();
		return t;
	}

	public static Thread startWithFinalizer(
		final Runnable operation,
		final Consumer finalizer )
	{
		Runnable wrappedImplementation = () -> {
			Throwable error = null;
			try{
				operation.run();
				// The return still runs the finally block. The finalizer receives null on success
				// and the Throwable on failure, and the Throwable is not rethrown.
				return;
			}catch( Throwable e ){
				error = e;
			}finally{
				if( finalizer != null ){
					finalizer.accept( error );
				}
			}
		};
		Thread t = new NamedThread( wrappedImplementation, "server command" );
		t.start();
		return t;
	}

}
