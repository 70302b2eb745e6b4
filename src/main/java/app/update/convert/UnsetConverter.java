/*
 * Records $unset updates as undo-only changes that hold each removed field's current value. Fields
 * the document lacks add nothing, and a document with no recorded fields gets no UpdateRecord. The
 * update must contain a $unset document, or entrySet throws NullPointerException.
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

public class UnsetConverter extends UpdateConverter {

    public UnsetConverter(UpdateContext context) {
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
            Set<Entry<String, Object>> unset = update.get("$unset", Document.class).entrySet();
            List<ChangeDocument> changes = new ArrayList<>();
            for (Entry<String, Object> s : unset) {
                // Only the key is used, and the value given with each key in $unset is ignored.
                String unsetFieldPath = s.getKey();
                //original value needs be stored first
                //if original value is not present, then skip $unset
                Optional searched = DocumentUtils.findValue(doc, unsetFieldPath, false);
                if (searched.isPresent()) {
                    Document undo = new Document();
                    // An UnsetMarker found at the path is stored as null.
                    Object sanitized = sanitize(searched.get());
                    undo.put(unsetFieldPath, sanitized);
                    ChangeDocument changeDocument = new ChangeDocument(doc.get("_id"), Optional.of(undo), Optional.empty());
                    changes.add(changeDocument);
                }
            }
            if (!changes.isEmpty()) {
                DocumentKey docKey = DocumentKey.fromDocument(doc);
                UpdateRecord updateRecord = new UpdateRecord(docKey, actionId, time, changes);
                records.add(updateRecord);
            }
        }
        return records;
    }
}
