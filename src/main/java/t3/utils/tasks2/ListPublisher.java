package t3.utils.tasks2;

import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;

import t3.utils.tasks.BackgroundExecutors;

/**
 * Runs the Operations in list order and publishes each UpdateResult to the subscriber.
 */
class ListPublisher implements Flow.Publisher
{

	ListPublisher( List items )
	{
		this.items = items;
	}

	@Override public void subscribe( Flow.Subscriber subscriber )
	{
		final List items = this.items;
		Runnable theEvents = () -> {
			try{
				for( Object it : items ){
					Operation op = (Operation) it;
					UpdateResult r = op.runAndGetUpdate();
					subscriber.onNext( r );
				}
				subscriber.onComplete();
			}catch( Exception e ){
				subscriber.onError( e );
			}
		};
		// Every subscribe runs all the operations again.
		CompletableFuture.runAsync( theEvents, BackgroundExecutors.immediateExecutor );
	}

	final List items;
}
