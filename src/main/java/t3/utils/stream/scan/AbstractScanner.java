/*
 * Reads a cursor on the calling thread, labels each document and hands it to the onDocument hook,
 * then reports the outcome to a ScanCallback as onComplete, onStopped or onFailure. Subclasses
 * decide through limitReached(), which may block, when to stop before the cursor is exhausted.
 * Unlike DocumentRetriever it has no cancel flag, so only thread interruption stops it. The cursor
 * is closed on every exit.
 */
package t3.utils.stream.scan;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.query.CursorQuery;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.DocumentFormatter;

abstract class AbstractScanner implements Runnable {
	protected final CursorQuery cursor;
	protected ScanCallback listener;
	protected final OpenConnection connection; 
	
	// formats the _id shown in each document's label
	private final DocumentFormatter idFormatter = new DocumentFormatter(); 
	
	public AbstractScanner(OpenConnection connection, CursorQuery query, ScanCallback listener) {
		
		if ( query != null && connection != null ) {
			query.onAttach( connection );
		}
		
		this.connection = connection;
		this.cursor =  query;
		this.listener = listener;
		// Dereferenced without a null check, so query must not be null, even though the onAttach
		// guard above allows it.
		this.cursor.setConnection( this.connection );
	}
	
	@Override public void run() {
		boolean cancelled = false;
		Logger.debug( getClass().getSimpleName() + " starting " + cursor );
		try {
			int docIndex = 0;
			RootNode root;
			for ( ;; ) {
				if ( Thread.currentThread().isInterrupted() ) {
					cancelled = true;
					break;
				}
				
				if ( !cursor.hasNext() ) {
					break;
				}
				
				// May block. An InterruptedException from here is reported as onStopped.
				if ( limitReached() ) break;
				
				Document doc = cursor.nextDocument();
				++docIndex;
				root = CommandBuilder.toRootNode(doc);
				// Unlike DocumentRetriever, the _id part is added whether or not the document has
				// one.
				root.setLabel( "(" + docIndex + ")" + " {_id : "+ this.idFormatter.format(root.getKeyedChild()) + "}" );
				onDocument(root, doc);
			} // for
		} catch ( MongoInterruptedException | InterruptedException e ) {
			cancelled = true;
		} catch ( MongoException e ) {
			listener.onFailure();
			return;
		} catch ( Exception e ) {
			Logger.error(e, "Unexpected error: " + e);
			listener.onFailure();
			return;
		} finally {
			// Closing the cursor here covers completion, interruption and failure alike.
			closeCursor();
			Logger.debug( getClass().getSimpleName() + " returned from " + cursor );
		}
		if (cancelled) {
			listener.onStopped();
		}
		else {
			listener.onComplete();
		}
	}
	
	/**
	 * 
	 * @return {@code true} if limit is reached.
	 */
	protected abstract boolean limitReached() throws InterruptedException;

	private void closeCursor() {
		if ( cursor != null ) cursor.closeCursor();
	}
	
	/**
	 * Does nothing by default; LiveScanRetriever merges each document into a schema here.
	 */
	protected void onDocument(RootNode o, Document doc) {};

}
