/*
 * Creates a view by running a create command built from a ViewInfo under a new name in the given
 * database, then reports the result to a BiConsumer as (error, message). run sets started at once
 * and finished in its finally block, so isFinished is already true when the callback runs.
 */
package t3.utils.dataio;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.DocumentUtils;
import app.utils.connman.OpenConnection;
import app.utils.connman.ViewInfo;
import app.utils.docsview.DocsViewSession;
import t3.utils.mongo.ResponseChecker;

public class CopyViewWorker implements Runnable, DocsViewSession {

	private boolean started;
	private boolean finished;

	private final OpenConnection client;
	private final String databaseName;
	private final String viewName;
	private final ViewInfo commandSource;

	private final BiConsumer callback;

	public CopyViewWorker(OpenConnection client, ViewInfo commandSource, String databaseName, String viewName, BiConsumer callback){
		this.client = client;
		this.commandSource = commandSource;
		this.databaseName = databaseName;
		this.viewName = viewName;
		this.callback = callback;
		this.started = false;
		this.finished = false;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isFinished() {
		 return finished;
	}

	@Override
	public void run() {

		started = true;

		Exception error = null;

		try {
			// The view's description becomes the command, with "create" set to the new view name.
			final Document command = commandSource.toDocument().append("create", viewName);
			final Document res = client.getDatabase(databaseName).runCommand(command);

			// A response that is not ok is turned into an exception carrying the server's error
			// text, which the generic catch below wraps.
			if (!ResponseChecker.isOk(res)) {
				throw new Exception(DocumentUtils.getErrorMessage(res));
			}

		} catch (MongoSocketException e) {
			// The socket and interruption cases are subclasses of MongoException, so they must be
			// caught before it to get their own messages.
			error = new Exception("Connection error!", e);
		}
		catch (MongoInterruptedException e) {
			error = new Exception("Interrupted");
		}
		catch(MongoException e){
			error = new Exception("Database error!", e);
		}
		catch(Exception ex){
			Logger.error(ex, "Unexpected error");
			error = new Exception("An error occurred while copying a view", ex);

		}finally{
			Logger.debug("CopyViewWorker finished");
			finished = true;
		}

		// On success the error is null and the message is "1 view copied."; on failure the message
		// is empty.
		String message = error == null ? "1 view copied." : "";

		callback.accept(error, message);
	}
}
