/*
 * Records $set updates as undo/redo pairs, one UpdateRecord per document. The context's pipeline
 * flag picks the $set fields from the first stage of the "updatePipe" list for pipeline updates,
 * or from the top-level $set otherwise. A field already in the document gets undo with its current
 * value and redo with the new one. An absent field is being added, so it gets redo only. A record
 * is added even when no fields are listed.
 */
package app.update.convert;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;

import t3.restore.key.DocumentKey;
import t3.app.storage.record.update.ChangeDocument;
import t3.app.storage.record.update.UpdateRecord;
import app.update.model.ActionId;
import app.update.model.UpdateContext;
import app.utils.DocumentUtils;

public class SetConverter extends UpdateConverter {

    public SetConverter(UpdateContext context) {
        super(context);
    }

    @Override
    public List convert(List<Document> docs) {
        Document update = context.getUpdateDocument()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));
        ActionId actionId = context.getActionId();
        LocalDateTime time = context.getTime();

        // The pipeline flag must be present in the context, and when it is missing this throws
        // with the same message as a missing update document.
        Boolean pipelineUpdate = context.getPipelineFlag()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));

        List records = new ArrayList();
        for (Document doc : docs) {
            // Only stage 0 of the pipeline is read, and that stage must hold a $set document.
            Set<Entry<String, Object>> s = (pipelineUpdate)
                    ? ((Document) ((ArrayList) update.get("updatePipe")).get(0)).get("$set", Document.class).entrySet()
                    : update.get("$set", Document.class).entrySet();
            List<ChangeDocument> changes = new ArrayList<>();
            for (Entry<String, Object> entry : s) {
                String fieldPath = entry.getKey();
                Object pushValue = entry.getValue();
                // if field isn't found, the field is being added and thus there is no undo value
                Optional found = DocumentUtils.findValue(doc, fieldPath, false);
                Object id = doc.get("_id");
                if (found.isPresent()) {
                    Document change1 = new Document();
                    // e.g. {$set: {x: 5}} applied to {x: 3} gives undo {x: 3} and redo {x: 5}, and
                    // a current UnsetMarker value becomes null in undo.
                    Object o = sanitize(found.get());
                    change1.put(fieldPath, o);
                    Document change2 = new Document();
                    change2.put(fieldPath, pushValue);
                    changes.add(new ChangeDocument(id, Optional.of(change1), Optional.of(change2)));
                } else {
                    // e.g. {$set: {x: 5}} applied to {} gives redo {x: 5} with no undo.
                    Document change1 = new Document();
                    change1.put(fieldPath, pushValue);
                    changes.add(new ChangeDocument(id, Optional.empty(), Optional.of(change1)));
                }
            }
            DocumentKey docKey = DocumentKey.fromDocument(doc);
            UpdateRecord updateRecord = new UpdateRecord(docKey, actionId, time, changes);
            records.add(updateRecord);
        }
        return records;
    }

}
