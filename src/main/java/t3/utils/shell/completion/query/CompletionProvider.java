package t3.utils.shell.completion.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.shell.completion.model.QuerySource;

/**
 * The field names of a collection for the completions of the query editors, read from a sample of
 * its documents on first use.
 */
public class CompletionProvider implements QuerySource {

	/** How many documents are read to learn the field names. */
	private static final int SAMPLE_SIZE = 100;

	private final OpenConnection connection;
	private final String databaseName;
	private final String collectionName;
	private List<String> fieldNames;

	public CompletionProvider(OpenConnection connection, String databaseName, String collectionName) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	/**
	 * Embedded documents add their fields as dotted paths ("address", "address.city"). When the
	 * collection cannot be read, there are no names.
	 */
	@Override
	public synchronized List<String> getFieldNames() {
		if (fieldNames == null) {
			TreeSet<String> names = new TreeSet<>();
			if (connection != null && databaseName != null && collectionName != null) {
				try {
					for (Document document : connection.getDatabase(databaseName).getCollection(collectionName)
							.find().limit(SAMPLE_SIZE)) {
						collect("", document, names);
					}
				} catch (RuntimeException e) {
					Logger.warn(e, "Could not read the field names of " + databaseName + "." + collectionName);
				}
			}
			fieldNames = new ArrayList<>(names);
		}
		return fieldNames;
	}

	private static void collect(String prefix, Map<String, Object> document, TreeSet<String> names) {
		for (Map.Entry<String, Object> entry : document.entrySet()) {
			String path = prefix + entry.getKey();
			names.add(path);
			if (entry.getValue() instanceof Document) {
				collect(path + ".", (Document) entry.getValue(), names);
			}
		}
	}
}
