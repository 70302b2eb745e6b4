package t3.utils.export.collections;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import app.utils.document.ArrayField;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.schema.FieldAnnotation;
import t3.utils.schema.SchemaScanner;

/**
 * Scans the documents of a source in the background: merges them into one schema, whose fields
 * count the types they were met with ({@link FieldAnnotation}), and hands the schema on.
 */
public class CollectionScanner {

	/** The name the schema keeps the elements of an array under (see {@link SchemaScanner}). */
	private static final String ELEMENT = "0";

	/**
	 * Receives a scanned schema: its root, the node it belongs to (none for a whole collection)
	 * and its depth (0 for a whole collection).
	 */
	@FunctionalInterface
	public interface ScanListener {
		void onScanned(RootNode schema, DocNode parent, int depth);
	}

	/**
	 * Reads all documents of the source and scans them; the future completes once the listener
	 * has the schema, or exceptionally when reading fails.
	 *
	 * @param statusConsumer receives the source's status messages; null for none
	 */
	public CompletableFuture<Void> scan(DocumentSource source, ScanListener listener, Consumer<String> statusConsumer) {
		return CompletableFuture.runAsync(() -> {
			List<RootNode> documents = new ArrayList<>();
			try (DocumentSource s = source) {
				s.open(statusConsumer);
				DocumentCursor cursor = s.createCursor();
				while (cursor.hasNext()) {
					documents.add(cursor.next());
				}
			} catch (Exception e) {
				throw new CompletionException(e);
			}
			RootNode schema = SchemaScanner.buildSchema(documents, false, 0);
			for (RootNode document : documents) {
				countTypes(schema, document);
			}
			listener.onScanned(schema, null, 0);
		});
	}

	/**
	 * Counts the type of each field of the document on the schema field it was merged into.
	 */
	public static void countTypes(DocNode schemaParent, DocNode parent) {
		for (Object child : parent.getChildren()) {
			DocNode node = (DocNode) child;
			// a scan's field list keeps each element of an array under its index, a schema under "0"
			DocNode known = schemaParent.findChild(node.getName());
			if (known == null && parent instanceof ArrayField) {
				known = schemaParent.findChild(ELEMENT);
			}
			if (known == null) {
				continue;
			}
			FieldAnnotation annotation = (FieldAnnotation) known.getOrCreateExtension(FieldAnnotation.class, FieldAnnotation::new);
			annotation.typeCounts.merge(node.getType(), 1L, Long::sum);
			if (node.isContainer() && known.isContainer()) {
				countTypes(known, node);
			}
		}
	}
}
