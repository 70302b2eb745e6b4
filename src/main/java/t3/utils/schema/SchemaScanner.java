package t3.utils.schema;

import java.util.Collection;
import java.util.List;

import app.utils.connman.OpenConnection;
import app.utils.document.ArrayField;
import app.utils.document.CollectionNode;
import app.utils.document.DocField;
import app.utils.document.DocNode;
import app.utils.document.DocObject;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.options.ScanMode;

/**
 * Works out the schema of a collection from sample documents: the union of their fields, as one
 * document tree. A field seen with several types (null aside) gets the type "multiple types";
 * the elements of an array are merged into one element, "0". With values included, each field
 * keeps the value of the first document that has it.
 */
public abstract class SchemaScanner {

	/** The name of the merged element of an array in the schema. */
	private static final String ELEMENT = "0";

	/** Whether the last scan has ended (true before any scan). */
	public volatile boolean scanFinished = true;

	/** The documents merged by the running live scan. */
	public volatile int documentsScanned;

	public boolean isReady() {
		return scanFinished;
	}

	/**
	 * Scans up to docCount documents of the collection in the background; the schema goes to
	 * resultSink.
	 */
	public abstract void scanCollection(OpenConnection connection, String databaseName, String collectionName,
			int docCount, boolean includeValues, SchemaScanCallback resultSink, int sampleLimit);

	/**
	 * Scans up to docCount documents of the collection in the background, without their values;
	 * the fields of all of them, merged, go to resultSink.
	 */
	public void scanCollection(OpenConnection connection, String databaseName, String collectionName,
			int docCount, SchemaScanCallback resultSink) {
		scanCollection(connection, databaseName, collectionName, docCount, false, resultSink, 0);
	}

	/**
	 * Scans the collection in the background, committing the schema to the session as it grows.
	 */
	@Deprecated
	public abstract void scanCollectionLive(OpenConnection connection, String databaseName, String collectionName,
			boolean includeValues, SchemaScanSession scanSession, Collection preLoadedDocs, int checkInterval,
			ScanMode scanMode);

	public void scan(OpenConnection connection, String databaseName, String collectionName, int docCount,
			boolean includeValues, SchemaScanCallback resultSink, int sampleLimit) {
		scanCollection(connection, databaseName, collectionName, docCount, includeValues, resultSink, sampleLimit);
	}

	/**
	 * The schema of the documents.
	 *
	 * @param sampleLimit how many of the documents are merged; 0 or less for all
	 */
	public static RootNode buildSchema(List<RootNode> documents, boolean includeValues, int sampleLimit) {
		RootNode schema = new RootNode();
		int count = 0;
		for (RootNode document : documents) {
			if (sampleLimit > 0 && count++ >= sampleLimit) {
				break;
			}
			mergeDocument(schema, document, includeValues);
		}
		return schema;
	}

	/**
	 * Adds the fields of the document to the schema.
	 */
	public static void mergeDocument(RootNode schema, RootNode document, boolean includeValues) {
		mergeChildren(schema, document, includeValues, true);
	}

	public static void scan(RootNode schema, RootNode document, boolean includeValues) {
		mergeDocument(schema, document, includeValues);
	}

	/**
	 * Adds the fields of the document to the field list of a scan: unlike {@link #mergeDocument},
	 * each element of an array keeps its own index ("tags.0", "tags.1").
	 */
	public static void scanByIndex(RootNode schema, RootNode document, boolean includeValues) {
		mergeChildren(schema, document, includeValues, false);
	}

	private static void mergeChildren(CollectionNode schemaParent, DocNode parent, boolean includeValues, boolean mergeElements) {
		for (Object child : parent.getChildren()) {
			DocNode node = (DocNode) child;
			String name = mergeElements && parent instanceof ArrayField ? ELEMENT : node.getName();
			DocNode known = schemaParent.findChild(name);
			if (known == null) {
				known = emptyCopy(node, name, includeValues);
				schemaParent.addChild(known);
			} else if (known.getType() == FieldType.NULL && !node.isContainer()) {
				// A null does not make a field mixed: it takes the type of its values.
				known.setType(node.getType());
			} else if (known.getType() == FieldType.NULL) {
				// Nor for a document or array: the null's field gives way to the container's copy,
				// which keeps the type counts the null's field has so far.
				int index = schemaParent.getChildren().indexOf(known);
				schemaParent.removeChild(known);
				DocNode copy = emptyCopy(node, name, includeValues);
				known.findOwnExtension(FieldAnnotation.class).ifPresent(counts -> copy.putExtension(FieldAnnotation.class, counts));
				known = copy;
				schemaParent.insertAt(known, index);
			} else if (!mergeElements && known instanceof CollectionNode && known.getType() != node.getType()
					&& node.getType() != FieldType.NULL) {
				// An export's column: a field that is an array or a document in one document and
				// another kind of value in another is one column, which writes either value whole.
				int index = schemaParent.getChildren().indexOf(known);
				schemaParent.removeChild(known);
				DocNode leaf = new DocField(name, FieldType.MULTIPLE, null);
				known.findOwnExtension(FieldAnnotation.class).ifPresent(counts -> leaf.putExtension(FieldAnnotation.class, counts));
				known = leaf;
				schemaParent.insertAt(known, index);
			} else if (known.getType() != node.getType() && node.getType() != FieldType.NULL) {
				known.setType(FieldType.MULTIPLE);
			}
			// An array and a document under one name are not merged into each other.
			if (known instanceof CollectionNode && node.isContainer()
					&& (known instanceof ArrayField) == (node instanceof ArrayField)) {
				mergeChildren((CollectionNode) known, node, includeValues, mergeElements);
			}
		}
	}

	private static DocNode emptyCopy(DocNode node, String name, boolean includeValues) {
		if (node instanceof ArrayField) {
			return new ArrayField(name);
		}
		if (node instanceof DocObject) {
			return new DocObject(name);
		}
		return new DocField(name, node.getType(), includeValues ? node.getValue() : null);
	}
}
