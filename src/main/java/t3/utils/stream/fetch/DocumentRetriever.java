/*
 * Reads documents from a CursorQuery on the calling thread, turns each into a labelled RootNode
 * and adds it to a DocumentQuery tracker, then reports the tracker to a RetrievalListener. The
 * constructor attaches the cursor to the connection and builds the tracker around the cursor.
 * run() drives the read loop and asks subclasses through limitReached() when to stop early.
 * Progress fields are volatile so another thread can poll isStarted, isFinished and
 * getTransferred, or call cancel(), while run() is in progress.
 */
package t3.utils.stream.fetch;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;

import java.time.Duration;
import java.time.Instant;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.DocumentQuery;
import app.utils.connman.OpenConnection;
import app.utils.docsview.ErrorReportingTask;
import app.utils.document.RootNode;
import t3.utils.query.CursorQuery;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.DocumentFormatter;

/**
 * retrieves documents from a collection and passes them to the given listener callback.
 */
public abstract class DocumentRetriever implements ErrorReportingTask {

	protected final CursorQuery cursor;
	/**
	 * run() does not reset this, so subclasses may preset it and labels continue from that offset:
	 * starting at 20 makes the first label "(21)".
	 */
	protected int docIndex = 0;
	private final RetrievalListener listener;
	
	/**
	 * Reported by getSourceSize(); run() sets it to -2 and no shown code changes it further.
	 */
	protected volatile long state = 0;
	protected volatile long documentsYielded = 0;
	protected final OpenConnection connection; 
	protected final DocumentQuery tracker;
	protected volatile boolean running = false;
	/**
	 * Set by cancel() and at the end of every run, so isFinished() is true after success,
	 * cancellation or error alike.
	 */
	protected volatile boolean stopped = false;

	// formats the _id shown in each document's label
	private final DocumentFormatter idFormatter = new DocumentFormatter(); 
	
	DocumentRetriever(OpenConnection connection, CursorQuery cursor, RetrievalListener listener) {
		super();
		// onAttach needs both cursor and connection, whereas setConnection below needs only a
		// cursor.
		if (cursor != null && connection != null) {
			cursor.onAttach(connection);
		}
		this.connection = connection;
		this.cursor = cursor;
		this.listener = listener;
		this.tracker = new DocumentQuery(this.cursor);
		
		if (this.cursor != null) this.cursor.setConnection(this.connection);
	}
	
	/**
	 * Builds the "database.collection@address" prefix used in error messages; it dereferences both
	 * cursor and connection.
	 */
	private String describeSource() {
		return cursor.getDatabaseName() + "." + cursor.getCollectionName() + "@" + connection.getAddress();
	}
	
	/**
	 * Reads until the cursor is exhausted, the page limit is hit, cancel() is called or the thread
	 * is interrupted, then reports to the listener.
	 */
	@Override public void run() {
		boolean cancelled = false;
		running = true;
		stopped = false;
		documentsYielded = 0;
		Instant startTime = Instant.now();
		Document doc;
		
		RootNode root;
		Logger.debug( getClass().getSimpleName() + " starting " + cursor );
		try {
			
			state = -2;
			
			for ( ;; ) {
				// Checked before every read, so cancel() and interrupts take effect between
				// documents.
				if ( Thread.currentThread().isInterrupted() || stopped ) {
					cancelled = true;
					break;
				}
				
				// Exhaustion is checked before the limit, so a cursor that ends exactly at the
				// limit is still recorded as exhausted and closed.
				if ( !cursor.hasNext() ) {
					tracker.onExhausted();
					closeCursor();
					break;
				}
				
				// The limit is checked before reading, so with a limit of 50 the loop stops after
				// the 50th document without fetching a 51st.
				if ( limitReached() ) break;
				
				doc = cursor.nextDocument();
				tracker.onDocumentRead();
				++docIndex;
				root = CommandBuilder.toRootNode(doc);
				// Example: the third document, if it has an _id, gets the label "(3) {_id :
				// <formatted id>}"; without one it is just "(3)".
				root.setLabel( "(" + docIndex + ")" + ( root.hasField("_id") ? " {_id : "+ this.idFormatter.format(root.getKeyedChild()) + "}" : "" ) );
				tracker.addDocument( root );
				++documentsYielded;
			} // for
		} catch (RetrievalException ex) {
			listener.onError(tracker, ex);
			return;
		} catch ( MongoSocketException e ) { // most probably a disconnect
			String message = "[" + describeSource() + "] Connection error!";
			listener.onError( tracker, new Exception( message, e ) );
			return;
		} catch ( MongoInterruptedException e ) {
			// Treated like cancel(): the run falls through to onFinish rather than onError.
			cancelled = true;
		} catch ( MongoException e ) {
			String message = "[" + describeSource() + "] Database error!";
			listener.onError( tracker, new Exception( message, e ) );
			return;
		} catch ( IllegalStateException e ) {
			// the underlying connection is closed.
			Logger.error(e, "Unexpected error: " + e);
			String message = "[" + describeSource() + "] : Connection was closed!";
			listener.onError( tracker, new Exception( message, e ) );
			return;
		} catch ( Exception e ) {
			Logger.error(e, "Unexpected error: " + e);
			String message = "[" + describeSource() + "] : An error occurred while retrieving documents!";
			listener.onError( tracker, new Exception(message, e) );
			return;
		} catch ( OutOfMemoryError e ) {
			listener.onError( tracker, new Exception( "Out of heap memory.", e ) );
			return;
		}  finally {
			Logger.debug( getClass().getSimpleName() + " returned from " + cursor + " yielding " + documentsYielded + " document(s)"  );
			// Also runs after the catches that return, so isFinished() ends true whatever the
			// outcome; on errors it becomes true only after onError has returned.
			stopped = true;
		}
		
		// Reached only on exhaustion, limit or cancellation; the duration is recorded only when
		// the run was not cancelled.
		if (cancelled) {
			listener.onFinish(tracker);
		}
		else {
			tracker.setDuration(Duration.between(startTime, Instant.now()));
			listener.onSuccess(tracker);
		}
	}
	
	protected abstract int computeBatchSize();

	/**
	 * 
	 * @return {@code true} if limit is reached.
	 */
	protected boolean limitReached() {
		// The default never stops early; PageSizedRetriever overrides it to stop after pageSize
		// documents.
		return false;
	}

	private void closeCursor() {
		if (cursor != null) cursor.closeCursor();
	}
	
	/**
	 * running is set at the start of run() and never cleared, so isStarted() stays true after the
	 * run ends.
	 */
	@Override public boolean isStarted() { return running; }
	@Override public boolean isFinished() { return stopped; }
	
	@Override public void cancel() { stopped = true; }
	
	@Override public long getSourceSize() { return state; }

	@Override public long getTransferred() { return documentsYielded; }

}
