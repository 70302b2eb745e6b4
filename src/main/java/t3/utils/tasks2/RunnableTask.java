/*
 * A Task that, when run, reports a stored error to onError and otherwise runs the action. Either
 * callback may be null, and a null callback is skipped.
 */
package t3.utils.tasks2;

import java.util.function.Consumer;

public class RunnableTask extends Task
{

	protected Runnable action = null;

	protected Consumer onError = null;

	public RunnableTask( Runnable action, Consumer onError )
	{
		this.action = action;
		this.onError = onError;
	}

	@Override
	public void run()
	{
		if( this.hasError() ){
			if( this.onError != null ){
				Throwable err = this.getError();

				this.onError.accept( err );
			}
		}else if( this.action != null ){
			this.action.run();
		}
	}

}
