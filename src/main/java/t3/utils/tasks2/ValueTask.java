/*
 * A Task carrying a single value. When run, it hands a stored error to onError, and otherwise
 * hands the value, which may still be null, to onSuccess. A null callback is skipped.
 */
package t3.utils.tasks2;

import java.util.function.Consumer;

public class ValueTask extends Task
{

	protected Object value = null;

	protected Consumer onSuccess = null;

	protected Consumer onError = null;

	public ValueTask( Consumer onSuccess, Consumer onError )
	{
		this.onSuccess = onSuccess;
		this.onError = onError;
	}

	public void setValue( Object value )
	{
		this.value = value;
	}

	public Object getValue()
	{
		return this.value;
	}

	@Override
	public void run()
	{
		if( this.hasError() ){
			if( this.onError != null ){
				Throwable err = this.getError();

				this.onError.accept( err );
			}
		}else if( this.onSuccess != null ){
			Object val = this.getValue();

			this.onSuccess.accept( val );
		}
	}

}
