/*
 * Update record for a group of changed BSON documents under one summary key. parseChanges turns a
 * stored JSON object into ChangeDocument entries and toShellJson writes such a list back out,
 * while the constructor totals their sizeInBytes into dataLength. The record reports
 * ChangeType.Update and holds its changes as a list rather than raw bytes.
 */
package t3.app.storage.record.update;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.storage.StorageException;
import t3.app.storage.record.ChangeType;
import t3.app.storage.record.SyncRecord;
import app.update.model.ActionId;
import t3.restore.key.DocumentKey;

public class UpdateRecord implements SyncRecord{
    private final ActionId action;
    private final DocumentKey summary;
    private final LocalDateTime time;
    private final long length;
    private final List<ChangeDocument> changes;

    /**
     * Reads each top-level value in order and ignores its key; every value has to be a JSON object
     * or the cast throws ClassCastException, and a before or after key holding a non-document
     * value fails the same way.
     */
    public static List<ChangeDocument> parseChanges(String jsonDoc) {
        List<ChangeDocument> list = new ArrayList<>();
        Document doc  = Document.parse(jsonDoc);
        for(Map.Entry entry: doc.entrySet()) {
            Document changeDetail = (Document) entry.getValue();
            ChangeDocument changeDoc = new ChangeDocument();
            if(changeDetail.containsKey("before")) {
                changeDoc.setBefore(Optional.of((Document) changeDetail.get("before")));
            }
            if(changeDetail.containsKey("after")) {
                changeDoc.setAfter(Optional.of((Document) changeDetail.get("after")));
            }
            // A missing _id leaves the id null, which makes sizeInBytes throw later.
            changeDoc.setId(changeDetail.get("_id"));
            list.add(changeDoc);
        }
        return list;
    }

    public static String toShellJson(List<ChangeDocument> changes) {
        //Create document
        Document totalDoc = new Document();
        int i = 1;
        for(ChangeDocument doc: changes) {
            Document document = new Document("_id", doc.getId());
            if(doc.getBefore().isPresent()) {
                document.put("before", (Document) doc.getBefore().get());
            }
            if(doc.getAfter().isPresent()) {
                document.put("after", (Document) doc.getAfter().get());
            }
            // Keys run change1, change2 and so on in list order; parseChanges ignores them, so
            // only the order carries over on the way back.
            totalDoc.put("change" + i, document);
            i++;
        }
        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        DocumentCodec codec = new DocumentCodec(codecRegistry,
                new BsonTypeClassMap());
        // Shell mode writes BSON types such as ObjectId and dates in mongo-shell notation instead
        // of extended JSON wrapper objects.
        String json = totalDoc.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build(), codec);
        return json;
    }


    public UpdateRecord(DocumentKey summary, ActionId action, LocalDateTime time, List<ChangeDocument> changes) {
        this.summary = summary;
        this.action = action;
        this.time = time;
        this.changes = changes;
        // Sums each change's sizeInBytes starting from 0, so an empty list gives a length of 0.
        this.length = changes.stream().map((c) -> c.sizeInBytes()).reduce((long)0, Long::sum);
    }

    public List<ChangeDocument> getChanges() {
        return this.changes;
    }

    public DocumentKey getSummary() {
        return summary;
    }

    public ActionId getAction() {
        return action;
    }

    public LocalDateTime getTime() {
        return time;
    }

    @Override
    public long dataLength() {
        return this.length;
    }

    @Override
    public ChangeType changeType(){
        return ChangeType.Update;
    }

    @Override
    public byte[] dataBytes() {
        throw new StorageException();
    }
}
