/*
 * Turns an array update into one undo-only UpdateRecord per matched document. convert reads the
 * update document and ArrayUpdateParams from the shared UpdateContext, throwing RuntimeException
 * when either is absent. It then picks the operator for each document: $pop, otherwise $set,
 * otherwise it logs an error and adds nothing for that document. buildPopEntries turns each field
 * of the chosen operator into a change whose undo side holds the value carried by
 * ArrayUpdateParams at its index.
 */
package app.update.convert;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.restore.key.DocumentKey;
import t3.app.storage.record.update.ChangeDocument;
import t3.app.storage.record.update.UpdateRecord;
import app.update.model.ActionId;
import app.update.model.ArrayUpdateParams;
import app.update.model.UpdateContext;

public class ArrayUpdateConverter extends UpdateConverter {

    public ArrayUpdateConverter(UpdateContext context) {
        super(context);
    }

    @Override
    public List convert(List<Document> docs) {
        Document update = context.getUpdateDocument()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));
        ArrayUpdateParams arrayParams = context.getArrayUpdateParams()
                .orElseThrow(() -> new RuntimeException("Missing ArrayUpdateParams document"));
        ActionId actionId = context.getActionId();
        LocalDateTime time = context.getTime();

        List records = new ArrayList();
        for (Document doc : docs) {
            // $pop is checked before $set, so an update that carries both is handled only through
            // $pop.
            if (update.get("$pop") != null) {
                Document ps = (Document) update.get("$pop");
                records.add(buildPopEntries(actionId, time, doc, ps, arrayParams));
            } else if (update.get("$set") != null) {
                Document s = (Document) update.get("$set");
                records.add(buildPopEntries(actionId, time, doc, s, arrayParams));
            } else {
                Logger.error("Didn't' manage to retrieve and convert update operation");
            }
        }
        return records;
    }

    private UpdateRecord buildPopEntries(ActionId actionId, LocalDateTime time, Document doc,
            Document op, ArrayUpdateParams arrayParams) {
        Set<Entry<String, Object>> entries = op.entrySet();
        List<ChangeDocument> changes = new ArrayList<>();
        for (Entry<String, Object> entry : entries) {
            // The value and index come from the params, not from the entry, so every field of the
            // operator gets the same pair; e.g. fields "a" and "b" with index 2 give keys "a.2"
            // and "b.2", both holding the same value.
            Object value = arrayParams.getValue();
            Integer index = arrayParams.getIndex();
            Object id = doc.get("_id");
            String changeKey = entry.getKey() + "." + index;
            Document appliedChange = new Document();
            appliedChange.put(changeKey, value); // original value of the array at pos. <index>
            // Only the undo side is filled and the redo side is left empty, so replaying this
            // record writes nothing.
            changes.add(new ChangeDocument(id, Optional.of(appliedChange), Optional.empty()));
        }
        DocumentKey docKey = DocumentKey.fromDocument(doc);
        UpdateRecord updateRecord = new UpdateRecord(docKey, actionId, time, changes);
        return updateRecord;
    }

}
