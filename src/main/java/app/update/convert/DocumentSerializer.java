/*
 * Serializes whole documents so they can be kept for restore. Each document is written as
 * shell-mode JSON through the default MongoDB codec registry, turned into UTF-8 bytes and wrapped
 * in a DeleteRecord with the context's action id and time. It produces one record per input
 * document, in input order, and doesn't read the update document.
 */
package app.update.convert;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.app.storage.record.SyncRecord;
import t3.app.storage.record.delete.DeleteRecord;
import app.update.model.ActionId;
import app.update.model.UpdateContext;

public class DocumentSerializer extends UpdateConverter {

    public DocumentSerializer(UpdateContext context) {
        super(context);
    }

    @Override
    public List convert(List<Document> docs) {
        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        DocumentCodec codec = new DocumentCodec(codecRegistry, new BsonTypeClassMap());
        // Shell mode writes BSON types such as ObjectId and dates in mongo shell syntax, so the
        // JSON text keeps those types.
        JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
        ActionId actionId = context.getActionId();
        LocalDateTime time = context.getTime();
        List records = new ArrayList();
        for (Document doc : docs) {
            // The id is stored as its toString text, and a document without _id makes this throw
            // NullPointerException.
            String docId = doc.get("_id").toString();
            String json = doc.toJson(settings, codec);
            byte[] serializedDocument = SyncRecord.toUtf8Bytes(json);
            DeleteRecord deleteRecord = new DeleteRecord(actionId, docId, time, serializedDocument);
            records.add(deleteRecord);
        }
        return records;
    }
}
