/*
 * A Task carrying two values. When run, it passes the stored error to onError if one is set, and
 * otherwise passes first and second to onPair. A null callback is skipped. Both values must be set
 * before the task runs.
 */
package t3.utils.tasks2;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class PairTask extends Task
{

	protected Object first = null;

	protected Object second = null;

	protected BiConsumer onPair = null;

	protected Consumer onError = null;

	public PairTask( BiConsumer onPair, Consumer onError )
	{
		this.onPair = onPair;
		this.onError = onError;
	}

	public void setFirst( Object first )
	{
		this.first = first;
	}

	public Object getFirst()
	{
		return this.first;
	}

	public void setSecond( Object second )
	{
		this.second = second;
	}

	public Object getSecond()
	{
		return this.second;
	}

	@Override
	public void run()
	{
		// Once an error is set, onPair never runs, even when onError is null.
		boolean ok = true;
		if( this.hasError() ){
			ok = false;
			if( this.onError != null ){
				Throwable err = this.getError();

				this.onError.accept( err );
			}
		}
		if( ok && this.onPair != null ){
			Object val1 = this.getFirst();
			Object val2 = this.getSecond();
			this.onPair.accept( val1, val2 );
		}
	}
}
