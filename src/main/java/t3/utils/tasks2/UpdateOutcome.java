/*
 * Holds the result of an update run: either an error, or the UpdateResult together with the
 * Operation that produced it. The two constructors set disjoint fields, and hasError reports
 * whether a non-null error was given.
 */
package t3.utils.tasks2;

import com.mongodb.client.result.UpdateResult;

public class UpdateOutcome
{

	private Throwable error;
	private UpdateResult updateResult;
	private Operation operation;

	public UpdateOutcome( Throwable error )
	{
		this.error = error;
	}

	public UpdateOutcome( UpdateResult res, Operation op )
	{
		this.updateResult = res;
		this.operation = op;
	}

	public Throwable getError()
	{
		return error;
	}

	public UpdateResult getUpdateResult()
	{
		return updateResult;
	}

	public Operation getOperation()
	{
		return operation;
	}

	public boolean hasError()
	{
		return this.error != null;
	}
}
