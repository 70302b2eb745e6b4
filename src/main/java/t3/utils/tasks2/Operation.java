/*
 * Base class for a unit of work started through run, which calls prepare and then execute.
 * Subclasses record a progress count and an update or delete result through the protected setters.
 * runAndGetUpdate and runAndGetDelete return those results after running.
 */
package t3.utils.tasks2;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import app.utils.docsview.OperationException;

public abstract class Operation implements Runnable
{

	public long getProgress()
	{
		return this.progress;
	}

	protected long progress = 0;

	public abstract void execute();

	public UpdateResult runAndGetUpdate()
	{
		run();
		return this.updateResult;
	}

	private UpdateResult updateResult;

	protected void setUpdateResult( UpdateResult result )
	{
		this.updateResult = result;
	}

	public DeleteResult runAndGetDelete()
	{
		run();
		return this.deleteResult;
	}

	private DeleteResult deleteResult;

	protected void setDeleteResult( DeleteResult result )
	{
		this.deleteResult = result;
	}

	public boolean hasResult()
	{
		// This is true once either result has been set; TaskRunner.runForDelete uses it to tell an
		// empty run from a completed one.
		return this.deleteResult != null || this.updateResult != null;
	}

	@Override
	public final void run()
	{
		this.prepare();
		this.execute();
	}

	/**
	 * OperationException must be unchecked, because run declares no throws clause.
	 */
	protected void prepare() throws OperationException
	{
	}
}
