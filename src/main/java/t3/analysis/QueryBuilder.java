package t3.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.TypedFieldNode;
import t3.f.analysis.NumericFieldNode;
import t3.f.analysis.SavedAnalysis;
import app.analysis.ui.ValueFilter;
import app.utils.DocumentUtils;
import app.utils.document.FieldType;

/**
 * Builds a MongoDB filter selecting documents that contain a given analysis node, combined with
 * the analysis input query.
 */
public class QueryBuilder {

    private QueryBuilder(){}

    /**
     * Both clauses match only arrays, so the path must hold an array that is empty or has at least
     * one element.
     */
    private static Document arrayNonEmptyFilter(String path) {
        return new Document("$or",  Arrays.asList(
                new Document(path, new Document("$size", 0)),
                new Document(path, new Document("$elemMatch", new Document("$exists", true)))
        ));
    }

    /**
     * Used under array elements: the array must be empty or have an element at index 0.
     */
    private static Document arrayFirstElementFilter(String path) {
        return new Document("$or", Arrays.asList(
                new Document(path, new Document("$size", 0)),
                new Document(path + ".0", new Document("$exists", true))
        ));
    }

    /**
     * Constructs a filter document for the given node.
     * @param analysis the analysis whose input filter is combined with the node filter
     * @param node the node to filter by
     * @param valueFilter an optional filter on the node's values
     * @return the filter document, or null if no filter could be built
     */
    public static Document buildFilter(final SavedAnalysis analysis, final FieldNode node, Optional<ValueFilter> valueFilter) {

        if( node == null) {
            return null;
        }

        // The root matches every document that passes the analysis input filter.
        if(node instanceof DocumentField && ((DocumentField) node).isRoot()) {
            Object rootInputDoc = analysis.getInputDoc();
            return rootInputDoc instanceof Document ? (Document) rootInputDoc : new Document();
        }

        final List<FieldNode> path = node.getPath();
        final StringBuilder sb = new StringBuilder();
        boolean rootIdRecord = false;

        List<Document> arrayFilters = new ArrayList<>();
        Document queryDoc = null;
        int len = path.size();

        // check to see if this is a node in the _id field
        if(node instanceof TypedFieldNode) {
            DocumentField father = ((TypedFieldNode) node).findObjectAncestor();
            if(father != null && father.getName().equals("_id")) {
                DocumentField grandfather = father.getParentField();
                if (grandfather != null && grandfather.isRoot()) {
                    rootIdRecord = true;
                }
            }
        }
        // The first two path entries never contribute to the dotted field path.
        for(int i=2;i<len;i++) {
            boolean isTerminal = ((i + 1) == len);
            FieldNode fieldNode = path.get(i);
            if(fieldNode instanceof DocumentField) {
                DocumentField df = (DocumentField) fieldNode;

                // add a separator before adding the field name if the string builder is not empty
                if(sb.length() > 0) {

                    // if parent is an object Document
                    if (df.isDocField()) {
                        // A numeric key inside a document would otherwise also match an array
                        // index, so the parent path must not be a non-empty array.
                        if (df.getRawName().matches("[0-9]+")) {
                            Document notArray = new Document("$not", new Document("$elemMatch", new Document("$exists", true)));
                            arrayFilters.add(new Document(sb.toString(), notArray));
                        }
                    }
                    else if(df.isArrayElement()) {
                        // Requires the parent path to be an array with at least one element.
                        if(!df.isNestedArrayElement()) {
                            // ensures that the array element indexed as this depth is defined.
                            arrayFilters.add(new Document(sb.toString(),
                                    new Document("$elemMatch", new Document("$exists", true))));
                        }
                    }
                    // an element type summary must be followed only by the last node. Filter by its type.
                    else if(df.isArrayElementsSummary()) {
                        // Consumes the next path entry, which must be the final node and a
                        // TypedFieldNode; any other shape yields null.
                        if(++i >= len) {
                            Logger.warn("missing elements type summary");
                            return null;
                        }
                        else if((i + 1) != len) {
                            Logger.warn("element type summary is not last node");
                            return null;
                        }
                        else if(!(path.get(i) instanceof TypedFieldNode)) {
                            Logger.warn("element type summary is not an instance node: "+path.get(i).getClass());
                            return null;
                        }
                        TypedFieldNode spec = (TypedFieldNode) path.get(i);
                        // numbers of several types (their shared node's type is MULTIPLE) are matched as numbers
                        queryDoc = new Document(sb.toString(),
                                new Document("$type", spec.getType() == FieldType.MULTIPLE ? "number" : spec.getType().getMongoTypeId()));
                        break;
                    }
                    // The separator is appended after the filters above, so those filters use the
                    // parent path.
                    sb.append(".");
                }
                sb.append(df.getRawName());

                if(isTerminal) {
                    queryDoc = new Document(sb.toString(), new Document("$exists", true));
                }
            }
            else if(path.get(i) instanceof TypedFieldNode) {
                TypedFieldNode spec = (TypedFieldNode) path.get(i);
                if(isTerminal) {
                    // If the array has no object ancestor, queryDoc stays null.
                    if(spec.getType() == FieldType.ARRAY) {

                        DocumentField ancestor = spec.findObjectAncestor();
                        if(ancestor != null) {
                            if(ancestor.isArrayElement()) {
                                queryDoc = arrayFirstElementFilter(sb.toString());
                            }
                            else {
                                queryDoc = arrayNonEmptyFilter(sb.toString());
                            }
                        }
                    }
                    else {
                        List<Document> exprArr = new ArrayList<>();

                        // Numeric nodes match any of the four numeric BSON types.
                        if(spec instanceof NumericFieldNode) {
                            List<Document> numeric = new ArrayList<>();
                            numeric.add(new Document(sb.toString(), new Document("$type", FieldType.NUMBER.getMongoTypeId())));
                            numeric.add(new Document(sb.toString(), new Document("$type", FieldType.NUMBER_LONG.getMongoTypeId())));
                            numeric.add(new Document(sb.toString(), new Document("$type", FieldType.NUMBER_DECIMAL.getMongoTypeId())));
                            numeric.add(new Document(sb.toString(), new Document("$type", FieldType.NUMBER_INT.getMongoTypeId())));
                            exprArr.add(new Document("$or", numeric));
                        }
                        else {
                            exprArr.add(new Document(sb.toString(), new Document("$type", spec.getType().getMongoTypeId())));
                        }


                        // Excludes matches that come from elements of a non-empty array; skipped
                        // for the root _id, which MongoDB never stores as an array.
                        if (!rootIdRecord) {
                            exprArr.add(new Document(sb.toString(), new Document("$not", new Document("$elemMatch", new Document("$exists", true)))));
                        }

                        valueFilter.ifPresent(filter -> {
                            exprArr.add(filter.toDocument(sb.toString()));
                        });
                        queryDoc = new Document("$and", exprArr);
                    }
                }
            }
        }

        // combine the query doc with the array element filters
        if(!arrayFilters.isEmpty()) {
            // The node filter is placed first, ahead of the array structure filters.
            arrayFilters.add(0, queryDoc);
            queryDoc = new Document("$and", arrayFilters);
        }

        Object inputDoc = analysis.getInputDoc();
        // add the user input filter if provided
        if (inputDoc !=null && inputDoc instanceof Document) {
            Document doc = (Document) inputDoc;
            if(!doc.isEmpty()) {
                List<Document> docs = new ArrayList<>();
                docs.add(doc);
                docs.add(DocumentUtils.normalize(queryDoc));
                queryDoc = new Document("$and", docs);
            }
        }

        Logger.debug(DocumentUtils.toJson(queryDoc));
        return queryDoc;
    }


}
