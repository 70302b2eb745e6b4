/*
 * Records $push updates as redo-only changes, one UpdateRecord per document. For each field named
 * under $push, the array's length in the document as given is taken as the index the pushed value
 * lands at. The redo change puts the pushed value, exactly as written in the update, at that
 * element path. Fields that can't be found are skipped, but a record is still added when it holds
 * no changes.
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

public class PushConverter extends UpdateConverter {

    public PushConverter(UpdateContext context) {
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
            // The update must contain a $push document; otherwise get returns null and entrySet
            // throws NullPointerException.
            Set<Entry<String, Object>> push = update.get("$push", Document.class).entrySet();
            List<ChangeDocument> changes = new ArrayList<>();
            for (Entry<String, Object> s : push) {
                String fieldPath = s.getKey();
                Object pushValue = s.getValue();
                Object id = doc.get("_id");
                // if the array field isn't found, no change is recorded
                Optional found = DocumentUtils.findValue(doc, fieldPath, false);
                if (found.isPresent()) {
                    // The found value is cast to List, so a non-array value at this path throws
                    // ClassCastException.
                    List matches = (List) found.get();
                    Integer arraySize = matches.size();
                    // The index is the size before the push; e.g. pushing onto "tags" holding [a,
                    // b] records the key "tags.2".
                    String elementPath = fieldPath + "." + String.valueOf(arraySize);
                    Document appliedChange = new Document();
                    appliedChange.put(elementPath, pushValue);
                    changes.add(new ChangeDocument(id, Optional.empty(), Optional.of(appliedChange)));
                }
            }
            DocumentKey docKey = DocumentKey.fromDocument(doc);
            UpdateRecord updateRecord = new UpdateRecord(docKey, actionId, time, changes);
            records.add(updateRecord);
        }
        return records;
    }

}
