/*
 * Decodes a delete record's stored bytes through SyncRecord.fromUtf8Bytes and parses the resulting
 * JSON text into a Document.
 */
package t3.restore.format;

import org.bson.Document;

import t3.app.storage.record.SyncRecord;
import t3.app.storage.record.delete.DeleteRecord;

public class RawDocumentParser {
    public static Document parse(DeleteRecord record) {
        return Document.parse(SyncRecord.fromUtf8Bytes(record.dataBytes()));
    }
}
