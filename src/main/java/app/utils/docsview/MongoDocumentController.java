package app.utils.docsview;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoException;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.bson.BsonValue;
import org.bson.Document;

import app.history.HistoryRecorder;
import app.history.ui.ConflictStrategy;
import app.utils.CurrentOpFilter;
import app.utils.DocumentQuery;
import app.utils.ResultCallback;
import app.utils.connman.OpenConnection;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import app.utils.meta.Location;
import app.utils.meta.Pair2;
import t3.diff.docs.view.DiffView;
import t3.core.history.HistoryOptions;
import t3.utils.format.DocumentFormatter;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.json.JsonParseException2;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ExplainResult;
import t3.utils.stream.CommandBuilder;
import t3.utils.stream.fetch.SampledRetriever;
import t3.utils.stream.fetch.RetrievalListener;
import t3.utils.tasks.BackgroundExecutors;
import t3.utils.stream.sync.SyncCounts;
import t3.utils.tasks.TaskRegistry;
import t3.utils.widgets.SwtUtils;

/**
 * Reads and writes the documents that the result views show, on behalf of the views and their
 * background tasks.
 */
public class MongoDocumentController {

	public MongoCollection<Document> getCollection(OpenConnection connection, String databaseName,
			String collectionName) {
		return connection.getDatabase(databaseName).getCollection(collectionName);
	}

	/**
	 * Writes a batch of documents (org.bson.Document) to the collection in one bulk call, as the
	 * strategy says: ABORT inserts them in order and fails at the first _id that already exists;
	 * OVERWRITE_EXISTING_DOCUMENTS replaces the document of the same _id or inserts it;
	 * SKIP_CONFLICTED_DOCUMENTS inserts only those whose _id is not there yet;
	 * ALWAYS_INSERT_AS_NEW_DOCUMENTS inserts copies without their _id, so the server gives new ones.
	 */
	public BulkWriteResult insertDocuments(OpenConnection connection, String databaseName, String collectionName,
			List documents, ConflictStrategy strategy) {
		List<WriteModel<Document>> writes = new ArrayList<>();
		for (Object item : documents) {
			Document document = (Document) item;
			switch (strategy) {
			case OVERWRITE_EXISTING_DOCUMENTS:
				writes.add(new ReplaceOneModel<>(new Document("_id", document.get("_id")), document,
						new ReplaceOptions().upsert(true)));
				break;
			case SKIP_CONFLICTED_DOCUMENTS:
				Document fields = new Document(document);
				fields.remove("_id");
				writes.add(new UpdateOneModel<>(new Document("_id", document.get("_id")),
						new Document("$setOnInsert", fields), new UpdateOptions().upsert(true)));
				break;
			case ALWAYS_INSERT_AS_NEW_DOCUMENTS:
				Document copy = new Document(document);
				copy.remove("_id");
				writes.add(new InsertOneModel<>(copy));
				break;
			default:
				writes.add(new InsertOneModel<>(document));
			}
		}
		return getCollection(connection, databaseName, collectionName).bulkWrite(writes,
				new BulkWriteOptions().ordered(true));
	}

	/**
	 * @return the message shown when the server's current operations can't be read
	 */
	String buildOperationsError(String message) {
		return "Couldn't read the current operations: " + message;
	}

	/**
	 * Shows the indexSize field of an index's properties as a readable size, such as "12 KB",
	 * instead of a count of bytes.
	 */
	RootNode convertIndexSize(RootNode node) {
		DocNode size = node.findChild("indexSize");
		if (size != null && size.getValue() instanceof Number) {
			size.setValue(FileUtils.byteCountToDisplaySize(((Number) size.getValue()).longValue()));
			size.setType(FieldType.STRING);
		}
		return node;
	}

	/**
	 * Writes the edited JSON of one document: a document of update operators ($set, $unset ...)
	 * updates it, any other document replaces it. The document is found by the _id of idField.
	 * A failed write is passed to the callback as (null, error).
	 *
	 * @return the number of documents changed, 0 when the write failed or changed nothing
	 */
	long updateFromJson(OpenConnection connection, String databaseName, String collectionName, RootNode idField,
			RootNode updateField, BiConsumer callback, HistoryOptions options) {
		DocumentFormatter formatter = new DocumentFormatter();
		Document filter = new Document("_id", idField.acceptKeyed(formatter));
		Document update = (Document) updateField.accept(formatter);
		MongoCollection<Document> collection = getCollection(connection, databaseName, collectionName);
		try {
			boolean operators = !update.isEmpty() && update.keySet().iterator().next().startsWith("$");
			// The document before the write is kept for the collection history when the edit is added to it.
			Document before = options != null && options.isAddToHistory() ? collection.find(filter).first() : null;
			UpdateResult result = operators ? collection.updateOne(filter, update) : collection.replaceOne(filter, update);
			if (before != null && result.getModifiedCount() > 0) {
				HistoryRecorder.recordUpdate(connection, databaseName, collectionName, update, before,
						collection.find(filter).first());
			}
			return result.getModifiedCount();
		} catch (MongoException e) {
			callback.accept(null, e);
			return 0;
		}
	}

	/**
	 * Reads limit documents of the query, from index skip (for a negative skip, from the start of
	 * the last page of limit documents), in the background; the view shows them when the read ends,
	 * or shows its error.
	 */
	public DocumentHandle loadPage(OpenConnection connection, CursorQuery query, int limit, int skip, DocsView view) {
		CursorQuery page = query.copy();
		int start = skip >= 0 ? skip : (int) Math.max(0, (page.count() - 1) / limit * limit);
		page.setConsumedCount(start);
		return startRead(connection, page, start, limit, view, null);
	}

	/**
	 * Reads the first page of the query in the background. The callback, when given, gets the
	 * result, the error (null after a good read) and the handle before the view shows the result.
	 */
	public DocumentHandle streamQuery(CursorQuery query, DocsView view, ResultCallback callback) {
		return startRead(query.getConnection(), query.copy(), 0, view.pageSize, view, callback);
	}

	/**
	 * Reads size documents from index skip in the background when outerStart of them are missing
	 * from the view; returns null, reading nothing, when none are missing.
	 */
	public DocumentHandle streamPage(OpenConnection connection, CursorQuery query, int skip, int size, int outerStart,
			DocsView view) {
		if (outerStart <= 0 || size <= 0) {
			return null;
		}
		CursorQuery page = query.copy();
		page.setConsumedCount(skip);
		return startRead(connection, page, skip, size, view, null);
	}

	/**
	 * Runs a find with the filter, projection and sort (JSON text) and its skip, limit, allowDiskUse,
	 * collation and index hint (null for none) in the background: count documents of it from index
	 * offset (for a negative offset, from the start of the last page of count documents) go to the
	 * view.
	 *
	 * @throws JsonParseException2 when the filter, projection or sort is not valid JSON
	 */
	public DocumentHandle loadFind(OpenConnection connection, String databaseName, String collectionName, String filter,
			String projection, String sort, int skip, int limit, boolean allowDiskUse, Collation collation,
			BsonValue hint, int count, int offset, DocsView view) throws JsonParseException2 {
		FindQuery query = FindQuery.forConnection(connection, databaseName, collectionName)
				.setFilterAndProjectionJson(filter, projection)
				.setSortJson(sort)
				.setSkip(skip)
				.setLimit(limit);
		query.setAllowDiskUse(allowDiskUse);
		query.setCollation(collation);
		query.setHint(hint);
		int start = offset >= 0 ? offset : (int) Math.max(0, (query.count() - 1) / count * count);
		query.setConsumedCount(start);
		return startRead(connection, query, start, count, view, null);
	}

	/**
	 * Reads the first document of the filter, with the projection (JSON text), in the background;
	 * it goes to the view.
	 *
	 * @throws JsonParseException2 when the filter or projection is not valid JSON
	 */
	public DocumentHandle loadFindOne(OpenConnection connection, String databaseName, String collectionName,
			String filter, String projection, DocsView view) throws JsonParseException2 {
		FindQuery query = FindQuery.forConnection(connection, databaseName, collectionName)
				.setFilterAndProjectionJson(filter, projection)
				.setLimit(1);
		return startRead(connection, query, 0, 1, view, null);
	}

	/**
	 * Counts the documents of the filter (JSON text) within skip and limit (0 for none) in the
	 * background. The callback gets the count (a Long), the error (null when it was counted) and the
	 * handle, on the UI thread.
	 *
	 * @throws JsonParseException2 when the filter is not valid JSON
	 */
	public DocumentHandle loadCount(OpenConnection connection, String databaseName, String collectionName, String filter,
			int skip, int limit, DocsView view, ResultCallback callback) throws JsonParseException2 {
		Document query = CommandBuilder.toCommand(new JsonParser().parseQuery(filter, false, true));
		CountOptions options = new CountOptions().skip(skip).limit(limit);
		DocumentHandle handle = new DocumentHandle(databaseName + "." + collectionName + " count " + filter);
		Future<?> future = BackgroundExecutors.immediateExecutor.submit(() -> {
			Long count = null;
			Throwable error = null;
			try {
				count = getCollection(connection, databaseName, collectionName).countDocuments(query, options);
			} catch (RuntimeException e) {
				error = e;
			}
			Long counted = count;
			Throwable failure = error;
			if (!view.isDisposed()) {
				view.getDisplay().asyncExec(() -> {
					if (!view.isDisposed()) {
						callback.accept(counted, failure, handle);
					}
				});
			}
		});
		TaskRegistry.register(handle, future, null);
		return handle;
	}

	/**
	 * Reads the server's current operations (those of the filter, all of them when it is null) in
	 * the background. The view shows them, one document per operation, then the error of the read,
	 * if any.
	 */
	public DocumentHandle loadCurrentOps(OpenConnection connection, CurrentOpFilter filter, boolean includeOwnOps,
			String databaseName, DocsView view) {
		DocumentHandle handle = new DocumentHandle("currentOp " + filter);
		view.trackFuture(handle);
		DocumentQuery collector = new DocumentQuery();
		String[] errorHolder = new String[1];
		CurrentOpsLoader loader = new CurrentOpsLoader(this, connection, filter, includeOwnOps, databaseName,
				errorHolder, collector, handle);
		Future<?> future = BackgroundExecutors.immediateExecutor.submit(() -> {
			try {
				loader.run();
			} catch (RuntimeException e) {
				errorHolder[0] = buildOperationsError(e.getMessage());
			}
			view.asyncExecOnUiThread(() -> {
				if (!view.isDisposed() && view.isCurrent(handle)) {
					view.showResults(collector, false);
					if (errorHolder[0] != null) {
						view.onError(errorHolder[0], null);
					}
				}
			});
		});
		TaskRegistry.register(handle, future, null);
		return handle;
	}

	/**
	 * Runs query.explain(options) in the background; the callback gets the plan, or the error (with an
	 * InterruptedException cause when it was cancelled), through the executor.
	 */
	public DocumentHandle explain(CursorQuery query, ExplainOptions options, Consumer<Runnable> executor,
			BiConsumer<ExplainResult, Throwable> callback) {
		DocumentHandle handle = new DocumentHandle(query);
		Future<?> future = BackgroundExecutors.immediateExecutor.submit(() -> {
			ExplainResult result = null;
			Throwable error = null;
			try {
				result = query.explain(options);
			} catch (RuntimeException e) {
				error = Thread.currentThread().isInterrupted() ? new RuntimeException(new InterruptedException()) : e;
			}
			ExplainResult explained = result;
			Throwable failure = error;
			executor.accept(() -> callback.accept(explained, failure));
		});
		TaskRegistry.register(handle, future, null);
		return handle;
	}

	/**
	 * Writes the documents of one side of the compared rows (a Pair2 of the source document and the
	 * target document, null on the side that lacks it) to the other side's collection in the
	 * background: a document of both sides replaces the other side's (which keeps its _id), a
	 * document of the side only is inserted (a conflict when its _id is taken there) and a document
	 * of the other side only is deleted. The view then shows the outcome.
	 *
	 * @param side the side whose documents are written
	 * @param destination the collection of the other side
	 */
	public DocumentHandle synchronize(DiffView view, List<Pair2> rows, Location side,
			MongoCollection<Document> destination) {
		DocumentHandle handle = new DocumentHandle("synchronize " + destination.getNamespace());
		Future<?> future = BackgroundExecutors.immediateExecutor.submit(() -> {
			List<Pair2> written = new ArrayList<>();
			List<Object> removed = new ArrayList<>();
			int conflicts = 0;
			Throwable error = null;
			try {
				for (Pair2 row : rows) {
					Document from = (Document) (side == Location.SOURCE ? row.first : row.second);
					Document to = (Document) (side == Location.SOURCE ? row.second : row.first);
					if (from == null) {
						destination.deleteOne(new Document("_id", to.get("_id")));
						removed.add(to);
						continue;
					}
					row.dirty = false;
					written.add(row);
					try {
						if (to == null) {
							destination.insertOne(from);
						} else {
							// the document matched on other fields keeps its own _id
							Document replacement = new Document(from);
							replacement.remove("_id");
							destination.replaceOne(new Document("_id", to.get("_id")), replacement);
						}
						row.dirty = true;
					} catch (MongoWriteException e) {
						if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
							throw e;
						}
						conflicts++;
					}
				}
			} catch (RuntimeException e) {
				error = e;
			}
			SyncRunnable done = new SyncRunnable(this, view, handle,
					new SyncCounts(written.size(), removed.size(), conflicts), written, side, removed, true, true);
			done.setProgress(written.stream().filter(row -> row.dirty).count());
			if (error != null) {
				done.setError(error);
			}
			SwtUtils.runInUi(done);
		});
		TaskRegistry.register(handle, future, null);
		return handle;
	}

	/** Stops the background run of the handle, interrupting it. */
	public void cancel(DocumentHandle handle) {
		TaskRegistry.cancel(handle);
	}

	private DocumentHandle startRead(OpenConnection connection, CursorQuery query, int skip, int limit, DocsView view,
			ResultCallback callback) {
		DocumentHandle handle = new DocumentHandle(query);
		view.trackFuture(handle);
		SampledRetriever retriever = new SampledRetriever(connection, query, skip, limit, limit,
				new ViewDelivery(this, view, handle, skip, callback));
		Future<?> future = BackgroundExecutors.immediateExecutor.submit(retriever);
		TaskRegistry.register(handle, future, retriever);
		return handle;
	}

	/**
	 * The first-commit refresh listener shows the outcome of a read; this gives the result its skip
	 * first, and the callback, when given, the result or error before the view shows it.
	 */
	static final class ViewDelivery extends RefreshQueryListener {
		final int skip;
		final ResultCallback callback;

		ViewDelivery(MongoDocumentController controller, DocsView view, DocumentHandle handle, int skip,
				ResultCallback callback) {
			super(controller, view, handle, false);
			this.skip = skip;
			this.callback = callback;
		}

		@Override
		public void onSuccess(DocumentQuery result) {
			result.setSkip(skip);
			if (callback != null) {
				viewer.asyncExecOnUiThread(() -> callback.accept(result, null, query));
			}
			super.onSuccess(result);
		}

		@Override
		public void onError(DocumentQuery result, Throwable error) {
			if (callback != null) {
				viewer.asyncExecOnUiThread(() -> callback.accept(result, error, query));
			}
			super.onError(result, error);
		}
	}
}
