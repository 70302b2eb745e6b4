package t3.utils.bookmark;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection adapter for buttons of the {@link QueryToolBar}
 * that calls the given consumer with a null value.
 */
class NullSelectionAdapter extends SelectionAdapter
{
	final Consumer consumer;
	final QueryToolBar buttonBar;

	NullSelectionAdapter( QueryToolBar buttonBar, Consumer consumer )
	{
		super();
		this.buttonBar = buttonBar;
		this.consumer = consumer;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		// The selection event is not forwarded; the consumer always receives null.
		consumer.accept( null );
	}
}
