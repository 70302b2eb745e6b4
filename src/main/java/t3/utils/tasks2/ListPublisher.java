/*
 * Publishes the results of running a list of Operations, in list order and one per requested item,
 * on a background executor. subscribe gives the subscriber a Subscription whose request releases
 * semaphore permits and whose cancel sets a flag. A loop then takes one permit per operation, runs
 * it and emits its UpdateResult. The loop ends with onComplete, or with onError on the first
 * exception.
 */
package t3.utils.tasks2;

import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.utils.tasks.BackgroundExecutors;

class ListPublisher implements Flow.Publisher
{

	ListPublisher( List items )
	{
		this.items = items;
	}

	@Override public void subscribe( Flow.Subscriber subscriber )
	{
		final List items = this.items;
		// Each operation waits for a requested item; a cancel stops before the next one.
		final Semaphore demand = new Semaphore( 0 );
		final AtomicBoolean cancelled = new AtomicBoolean();
		subscriber.onSubscribe( new Flow.Subscription() {
			@Override public void request( long n ){
				// Permits are capped at the list size, so request(Long.MAX_VALUE) on 3 items
				// releases 3 and the int cast stays in range.
				demand.release( (int) Math.min( n, items.size() ) );
			}
			@Override public void cancel(){
				cancelled.set( true );
				// The extra permit wakes a loop blocked in acquire so that it can see the flag and
				// stop.
				demand.release();
			}
		} );
		Runnable theEvents = () -> {
			try{
				for( Object it : items ){
					demand.acquire();
					if( cancelled.get() ){
						return;
					}
					Operation op = (Operation) it;
					UpdateResult r = op.runAndGetUpdate();
					subscriber.onNext( r );
				}
				subscriber.onComplete();
			}catch( Exception e ){
				subscriber.onError( e );
			}
		};
		CompletableFuture.runAsync( theEvents, BackgroundExecutors.immediateExecutor );
	}

	final List items;
}
