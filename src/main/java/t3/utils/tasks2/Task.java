/*
 * Base class for callbacks run after background work. A runner fills in the error and progress
 * count before scheduling the task, and each subclass decides in run how to react.
 */
package t3.utils.tasks2;

import com.google.common.base.Strings;

import app.utils.ExceptionMessages;

public abstract class Task implements Runnable
{

	protected Throwable error = null;

	public boolean hasError()
	{
		return this.error != null;
	}

	protected long progress = 0;

	public void setError( Throwable throwable )
	{
		this.error = throwable;
	}

	public Throwable getError()
	{
		return this.error;
	}

	public void setProgress( long progress )
	{
		this.progress = progress;
	}

	public String getErrorMessage()
	{
		// Returns an empty string when there is no error.
		return this.error != null ? ExceptionMessages.getMessage( this.error ) : "";
	}

	public void setErrorMessage( final String message )
	{
		// Wraps the trimmed message in a new Exception, so hasError becomes true even for a null
		// or blank message.
		this.error = new Exception( Strings.nullToEmpty( message ).trim() );
	}
}
