/*
 * Holds the result of a delete run: either an error, or the DeleteResult together with the
 * Operation that produced it. The two constructors set disjoint fields, and hasError reports
 * whether a non-null error was given.
 */
package t3.utils.tasks2;

import com.mongodb.client.result.DeleteResult;

public class DeleteOutcome
{

	private Throwable error;
	private DeleteResult deleteResult;
	private Operation operation;

	public DeleteOutcome( Throwable error )
	{
		this.error = error;
	}

	public DeleteOutcome( DeleteResult res, Operation op )
	{
		this.deleteResult = res;
		this.operation = op;
	}

	public Throwable getError()
	{
		return error;
	}

	public DeleteResult getDeleteResult()
	{
		return deleteResult;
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
