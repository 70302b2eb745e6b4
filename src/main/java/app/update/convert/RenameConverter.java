/*
 * Records $rename updates so they can be undone and replayed. For each rename pair whose source
 * field exists, the source's current value becomes an undo change. The target path then gets a
 * change whose redo holds that value, plus an undo with the target's old value when the target
 * already existed. Pairs whose source is absent add nothing, and a document with no changes gets
 * no record.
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

public class RenameConverter extends UpdateConverter {

    public RenameConverter(UpdateContext context) {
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
            Set<Entry<String, Object>> rename = update.get("$rename", Document.class).entrySet();
            List<ChangeDocument> changes = new ArrayList<>();
            for (Entry<String, Object> s : rename) {
                String fieldPath = s.getKey();
                // The $rename value must be a String path; any other type throws
                // ClassCastException.
                String newFieldPath = (String) s.getValue();
                Object id = doc.get("_id");
                //if original value was not found, then rename shouldn't be applied
                Optional<Object> original = DocumentUtils.findValue(doc, fieldPath, false);
                if (original.isPresent()) {
                    Document undo = new Document();
                    // sanitize stores null for an UnsetMarker in undo, while the redo changes
                    // below use the raw value without sanitize.
                    Object sanitized = sanitize(original.get());
                    undo.put(fieldPath, sanitized); // original value of $rename source
                    changes.add(new ChangeDocument(id, Optional.of(undo), Optional.empty()));
                    //next, target field is checked for existence 
                    //because an existing target value must be restored on undo
                    Optional<Object> updatedValue = DocumentUtils.findValue(doc, newFieldPath, false);
                    // e.g. renaming "a" to "b" in {a: 1, b: 2} gives undo {a: 1}, then a change
                    // with undo {b: 2} and redo {b: 1}.
                    if (updatedValue.isPresent()) {
                        Document undo2 = new Document();
                        undo2.put(newFieldPath, sanitize(updatedValue.get()));
                        Document redo = new Document();
                        redo.put(newFieldPath, original.get()); // value of $rename source copied to target
                        changes.add(new ChangeDocument(id, Optional.of(undo2), Optional.of(redo)));
                    } else {
                        Document redo = new Document();
                        redo.put(newFieldPath, original.get()); // value of $rename source copied to target
                        changes.add(new ChangeDocument(id, Optional.empty(), Optional.of(redo)));
                    }
                }
            }
            // Documents where the rename found no source field are left out of the result.
            if (!changes.isEmpty()) {
                DocumentKey docKey = DocumentKey.fromDocument(doc);
                UpdateRecord updateRecord = new UpdateRecord(docKey, actionId, time, changes);
                records.add(updateRecord);                
            }
        }
        return records;
    }

}
