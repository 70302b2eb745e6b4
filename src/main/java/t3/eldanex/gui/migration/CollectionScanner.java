package t3.eldanex.gui.migration;

import com.google.common.base.Strings;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.NamedThread;
import app.utils.connman.CancelAction;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionIcons;
import app.utils.connman.ProgressTrackerDialog;
import app.utils.document.RootNode;
import app.utils.document.DocNode;
import t3.utils.json.JsonParseException2;
import t3.utils.stream.CommandBuilder;
import t3.utils.data.io.incremental.ActiveOperation;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.stream.scan.MongoSchemaScanner;
import t3.utils.preferences.AppPreferences;
import t3.utils.query.FindQuery;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;

/**
 * This class has a non-blocking scanCollection() method that provides
 * a starting mapping and a sample set of documents for a collection.
 */
public class CollectionScanner
{
	public static final int PREVIEW_LIMIT = 50;

	private final Composite parent;
	private boolean includeNested = false;
	private boolean includeIndexes = false;

	public CollectionScanner(Composite parent)
	{
		this.parent = parent;
	}

	public CollectionScanner withNested()
	{
		return setNested(true);
	}

	public CollectionScanner withIndexes()
	{
		return setIndexes(true);
	}

	// --- not-chained methods --- //

	public CollectionScanner setNested(boolean b)
	{
		this.includeNested = b;
		return this;
	}

	public CollectionScanner setIndexes(boolean b)
	{
		this.includeIndexes = b;
		return this;
	}

	public void scanCollection(OpenConnection connection, String database, String collection, int sampleSize,
							   BiConsumer<SchemaField, List<RootNode>> consumer)
	{
		scanCollection(connection, database, collection, sampleSize, consumer, null, null);
	}

	public void scanCollection(OpenConnection connection, String database, String collection, int sampleSize,
							   BiConsumer<SchemaField, List<RootNode>> consumer, String sortField, ActiveOperation options)
	{
		// init scanner
		MongoSchemaScanner scanner = new MongoSchemaScanner();
		// Shared by the scan callback, the cancel handler and the worker. A null entry for the
		// collection means the scan was cancelled or produced no result.
		Map<String, RootNode> map = new HashMap<>();

		// progress dialog
		Shell shell = parent.getShell();
		ProgressTrackerDialog dialog = new ProgressTrackerDialog(shell, false);
		dialog.setTitle("Scanning Collection");
		dialog.setStatusText("Scanning Documents...");
		dialog.setIcon(ConnectionIcons.getIcon(AppInfo.hasFeature(Feature.READ_ONLY_LOCK) && connection.getConnectionInfo().isReadOnly()));
		// Storing null makes the worker fall back to an empty RootNode and skip the preview query.
		dialog.addCancelHandler((CancelAction) () ->
		{
			synchronized (map)
			{
				map.put(collection, null);
			}
			dialog.stopProgress();
			dialog.finish();
		});

		String text1 = "Scanning schema of '" + database + "." + collection + "'";
		String text2 = "Reading preview documents from '" + database + "." + collection + "'";
		// Handed to CollectionScanSession together with the map. The worker blocks on it after starting the
		// scan until it is notified.
		Object lock = new Object();
		CollectionScanSession adapter = new CollectionScanSession(this, map, collection, lock, dialog, text1);

		// do the scan + collect the results
		// but do not do anything with it here
		new NamedThread(() ->
		{
			try
			{
				dialog.startTask(text1);

				// The scan is started while the lock is held. A notifier synchronizing on the same
				// lock therefore cannot signal before wait() releases it.
				synchronized (lock)
				{
					scanner.scanCollectionLive(connection, database, collection,
							false, adapter, null, sampleSize, AppPreferences.getInstance().getSchemaScanMode());
					lock.wait();
				}

				// get the root node for the current collection
				dialog.startTask(text2);
				RootNode root = null;
				synchronized (map)
				{
					root = map.get(collection);
				}

				// second part; returns all the documents that we read out
				List<RootNode> sampleDocuments = Collections.emptyList();
				// A cancelled or empty scan yields an empty schema and no preview documents.
				if (root == null)
					root = new RootNode();
				else
				{
					// only query preview documents if the scan produced a result
					sampleDocuments = queryPreviewDocuments(connection, database, collection, sortField, options);
					dialog.completeTask(text2, true, false);
				}

				// build the export schema from the scan result
				SchemaField root1 = buildExport(collection, root);

				// clean-up graphical portions
				dialog.finish();

				// and then notify the caller that I'm done
				consumer.accept(root1, sampleDocuments);
			}
			catch (InterruptedException e)
			{
				Logger.error(e, "Thread interrupted.");
				// Restores the interrupt flag. The consumer is not called in this case.
				Thread.currentThread().interrupt();
			}
		}, "Migration To SQL: Collection Scan").start();

		// open dialog
		dialog.open();
	}

	/**
	 * Transforms a scanned RootNode into a SchemaField.
	 *
	 * @param path The collection name.
	 * @param root The scanned schema of the collection.
	 * @return A fully-loaded SchemaField
	 */
	private SchemaField buildExport(String path, RootNode root)
	{
		IdSchema workSchema =
				new IdSchema();

		SchemaField rootField = new SchemaField(
				null, path, workSchema);

		// Each top-level scanned field is wrapped. Nested fields and indexes are included
		// according to the builder flags.
		for (DocNode node : (List<DocNode>) root.getChildren())
		{
			workSchema.addField(SchemaField.wrapAll(rootField, node, true, includeNested, includeIndexes));
		}
		return rootField;
	}

	/**
	 * Reads preview documents from a collection.
	 *
	 * @param connection The connection to query.
	 * @param database   The source database to scan.
	 * @param collection The source collection to scan.
	 * @param id         The field to use for sorting.
	 * @param options    The incremental execution options.
	 * @return Up to 10 documents as RootNode instances.
	 */
	public List queryPreviewDocuments(OpenConnection connection, String database, String collection,
									  String id, ActiveOperation options)
	{
		// Returns an empty list without querying when there is no usable connection.
		if (connection == null || !connection.isConnected())
			return Collections.emptyList();
		List rval = new ArrayList();
		try
		{
			MongoDatabase mongoDatabase = connection.getDatabase(database);

			// read out the topN documents
			FindQuery query = FindQuery.forConnection(connection, database, collection);
			try
			{
				if (!Strings.isNullOrEmpty(id))
				{
					// The incremental filter applies only when the sort field is the configured
					// incremental field and incremental execution is enabled. For example, last
					// value 100 gives {id: {$gt: 100}}.
					if (options != null &&
							id.equals(options.getFieldName()) && options.isEnabled())
					{
						Document d = new Document();
						// The last value is inserted into JSON text, so it must parse as a JSON
						// literal. A parse failure falls back to an unfiltered query.
						d.append(id, CommandBuilder.convert(
								new JsonParser().parse(
										"{ $gt :" + options.getLastValue() + " }", false)));
						query.setFilter(d);
						Logger.debug("PYLO query: " + d.toJson());
					}
					else
						query.setFilter(new Document());

					query.setSort(new Document(id, 1));
				}
				else
					query.setFilter(new Document());
			}
			catch (JsonParseException2 e)
			{
				// A fresh query, so no partially applied filter remains.
				query = FindQuery.forConnection(connection, database, collection);
				query.setFilter(new Document());
			}
			FindIterable<Document> iterable = mongoDatabase
					.getCollection(collection)
					.find(query.getFilter())
					.sort(Strings.isNullOrEmpty(id) ? null : new Document(id, 1))
					.limit(10);
			MongoCursor<Document> iterator = iterable.iterator();

			// convert each document to a RootNode keyed by its _id
			while (iterator.hasNext())
			{
				Document doc = iterator.next();
				RootNode n = CommandBuilder.fromDocument(doc);
				// _id is the key and every node is named "document".
				n.setRootKey("_id");
				n.setName("document");
				rval.add(n);
			}
		}
		catch (Exception e)
		{
			// Any failure is logged, and the documents converted so far are still returned.
			Logger.error(e, "Could not query preview documents.");
		}
		return rval;
	}
}
