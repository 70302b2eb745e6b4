/*
 * Shared contract for delete and update records: each reports its change type, data length and
 * data bytes, while the interface supplies the record table's DDL plus UTF-8 string and byte
 * conversion helpers.
 */
package t3.app.storage.record;

import java.nio.charset.StandardCharsets;

public interface SyncRecord {

    String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (\n" +
            "action_id INTEGER,\n" +
            "document_id BLOB,\n" +
            "time TEXT,\n" +
            "data_type INTEGER,\n" +
            "data BLOB,\n" +
            "document_id_typed BLOB\n" +
            ")\n";

    static byte[] toUtf8Bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String fromUtf8Bytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    long dataLength();

    ChangeType changeType();

    byte[] dataBytes();
}
