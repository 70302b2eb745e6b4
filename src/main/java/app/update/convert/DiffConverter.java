/*
 * Records the difference between a source and a target document tree as one undo/redo
 * UpdateRecord. convert returns an empty list when DocumentComparator.compare returns false.
 * Otherwise it renders both trees to BSON documents and walks the source root's children for
 * source-only fields. It then walks the target root's children for target-only fields and for
 * changed ones, which buildPair turns into paired changes. Every value is read back from the
 * rendered documents by node path, and a path that can't be found there throws RuntimeException.
 */
package app.update.convert;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import app.compare.DiffItem;
import app.compare.DocumentComparator;
import t3.restore.key.DocumentKey;
import t3.app.storage.record.update.ChangeDocument;
import t3.app.storage.record.update.UpdateRecord;
import app.update.model.ActionId;
import app.update.model.DocumentTrees;
import app.update.model.UpdateContext;
import app.utils.DocumentUtils;
import t3.utils.stream.CommandBuilder;
import app.utils.document.DiffStatus;
import app.utils.document.DocNode;
import app.utils.document.RootNode;

/**
 * Builds a single UpdateRecord from the source and target trees held by DocumentTrees. The docs
 * argument is not read.
 */
public class DiffConverter extends UpdateConverter {

    public DiffConverter(UpdateContext context) {
        super(context);
    }

    @Override
    public List convert(List<Document> docs) {
        // The update document must be present, or this throws, but it isn't read any further here.
        Document update = context.getUpdateDocument()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));
        DocumentTrees trees = context.getUpdateParams()
                .orElseThrow(() -> new RuntimeException("Missing Update params"));
        ActionId actionId = context.getActionId();
        LocalDateTime time = context.getTime();
        List records = new ArrayList();
        RootNode sourceRoot = trees.getSourceRoot();
        RootNode targetRoot = trees.getTargetRoot();

        // A false result ends the conversion with an empty list, so no record is created at all,
        // not even an empty one.
        if (!new DocumentComparator(true).compare(sourceRoot, targetRoot)) {
            return records;
        }
        // Values are looked up in these rendered documents rather than taken from the nodes, so
        // each node's path must resolve in the document built from its own tree.
        Document sourceDoc = CommandBuilder.toDocument(sourceRoot);
        Document targetDoc = CommandBuilder.toDocument(targetRoot);
        List<ChangeDocument> changes = new ArrayList<>();
        Iterator<DocNode> sourceIter = sourceRoot.getChildren().iterator();
        while (sourceIter.hasNext()) {
            DocNode node = sourceIter.next();
            // A field found only on the source side gets an undo value and no redo value.
            if (node.getMatchMode() == DiffStatus.SOURCE_ONLY_SOURCE_SIDE) {
                Object source = DocumentUtils.findValue(sourceDoc, node.getPath(), false)
                        .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + node.getPath()));
                Document undo = new Document(node.getPath(), source);
                // _id is taken from the source document here and for every target-side change too,
                // so all changes in the record carry the source id.
                Object id = sourceDoc.get("_id");
                changes.add(new ChangeDocument(id, Optional.of(undo), Optional.empty()));;
            }
        }
        Iterator<DocNode> targetIter = targetRoot.getChildren().iterator();
        while (targetIter.hasNext()) {
            DocNode node = targetIter.next();
            // A field found only on the target side gets a redo value and no undo value.
            if (node.getMatchMode() == DiffStatus.TARGET_ONLY_TARGET_SIDE) {
                Object target = DocumentUtils.findValue(targetDoc, node.getPath(), false)
                        .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + node.getPath()));
                Document redo = new Document(node.getPath(), target);
                Object id = sourceDoc.get("_id");
                changes.add(new ChangeDocument(id, Optional.empty(), Optional.of(redo)));;
            } else if (node.getMatchMode() == DiffStatus.IDENTICAL) {
                // do nothing
            } else {
                // Any other status is diffed against the node's origin, and each resulting
                // DiffItem becomes one ChangeDocument through buildPair.
                List<DiffItem> diff = new DocumentComparator(true).diff(node.getOrigin(), node);
                for (DiffItem item : diff) {
                    changes.add(buildPair(sourceDoc, targetDoc, item));
                }
            }
        }

        // The record key is built from the source document, not the target.
        DocumentKey docKey = DocumentKey.fromDocument(sourceDoc);
        UpdateRecord updateRecord = new UpdateRecord(docKey, actionId, time, changes);
        records.add(updateRecord);

        return records;
    }

    /**
     * Builds pair of fields <code>source</code> and <code>target</code> that represent
     * operation that changed given <code>item</code>
     */
    private ChangeDocument buildPair(Document sourceDoc, Document targetDoc, DiffItem item) {
        Optional source = item.getSource();
        Optional target = item.getTarget();
        // With both sides present, undo holds the source value at the source path and redo holds
        // the target value at the target path, and the two paths need not be equal.
        if (source.isPresent() && target.isPresent()) {
            DocNode targetNode = (DocNode) target.get();
            DocNode sourceNode = (DocNode) source.get();
            Object sourceValue = DocumentUtils.findValue(sourceDoc, sourceNode.getPath(), false)
                    .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + sourceNode.getPath()));
            Object targetValue = DocumentUtils.findValue(targetDoc, targetNode.getPath(), false)
                    .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + targetNode.getPath()));
            Document appliedChange1 = new Document(sourceNode.getPath(), sourceValue);
            Document appliedChange2 = new Document(targetNode.getPath(), targetValue);
            Object id = sourceDoc.get("_id");
            return new ChangeDocument(id, Optional.of(appliedChange1), Optional.of(appliedChange2));
        } else if (source.isPresent()) {
            DocNode sourceNode = (DocNode) source.get();
            Object sourceValue = DocumentUtils.findValue(sourceDoc, sourceNode.getPath(), false)
                    .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + sourceNode.getPath()));
            Document appliedChange = new Document(sourceNode.getPath(), sourceValue);
            Object id = sourceDoc.get("_id");
            return new ChangeDocument(id, Optional.of(appliedChange), Optional.empty());
        } else {
            DocNode targetNode = (DocNode) target.get();
            Object targetValue = DocumentUtils.findValue(targetDoc, targetNode.getPath(), false)
                    .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + targetNode.getPath()));
            Document appliedChange = new Document(targetNode.getPath(), targetValue);
            Object id = sourceDoc.get("_id");
            return new ChangeDocument(id, Optional.empty(), Optional.of(appliedChange));
        }
    }

}
