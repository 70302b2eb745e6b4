/*
 * Records an update that carries both $set and $unset, one UpdateRecord per document. $set fields
 * become redo-only changes built from the update's values without reading the document, and null
 * values are skipped. $unset fields then become undo-only changes holding the document's current
 * value, skipping fields the document lacks. Both operator documents must be present, since each
 * is read through get(...).entrySet(), which throws NullPointerException when one is missing. Set
 * changes precede unset changes in each record.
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

public class SetUnsetConverter extends UpdateConverter {

    public SetUnsetConverter(UpdateContext context) {
        super(context);
    }

    @Override
    public List convert(List<Document> docs) {
        Document update = context.getUpdateDocument()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));
        ActionId actionId = context.getActionId();
        LocalDateTime time = context.getTime();
        List records = new ArrayList();
        for (Document doc : docs) {
            List<ChangeDocument> changes = new ArrayList<>();
            Set<Entry<String, Object>> s = update.get("$set", Document.class).entrySet();
            for (Entry<String, Object> entry : s) {
                String fieldPath = entry.getKey();
                // The document's current value isn't looked up here, so these changes have no undo
                // side even when the field already existed.
                Object pushValue = entry.getValue();
                Object id = doc.get("_id");
                //null values in $set are not recorded
                if(pushValue != null) {
                    Document appliedChange1 = new Document();
                    appliedChange1.put(fieldPath, pushValue);
                    changes.add(new ChangeDocument(id, Optional.empty(), Optional.of(appliedChange1)));          
                }
            }
            Set<Entry<String, Object>> unset = update.get("$unset", Document.class).entrySet();
            for (Entry<String, Object> entry : unset) {
                String fieldPath = entry.getKey();
                Object id = doc.get("_id");
                //only fields present in the document are recorded for undo
                Optional found = DocumentUtils.findValue(doc, fieldPath, false);           
                if(found.isPresent()) {
                    Document appliedChange2 = new Document();
                    // sanitize stores null in place of an UnsetMarker.
                    Object o = sanitize(found.get());
                    appliedChange2.put(fieldPath, o);
                    changes.add(new ChangeDocument(id, Optional.of(appliedChange2), Optional.empty()));        
                }
            }
            // A record is added even when both loops recorded nothing.
            DocumentKey docKey = DocumentKey.fromDocument(doc);
            UpdateRecord updateRecord = new UpdateRecord(docKey, actionId, time, changes);
            records.add(updateRecord);
        }
        return records;
    }

}
