/*
 * Rebuilds earlier document versions from recorded field changes. applyChanges copies a live
 * document and rolls each change back: it writes a change's before value at its dotted path, or
 * removes the field when only an after value exists. splitChanges instead flattens all before and
 * after values of a record into two documents that carry the record's _id. The private helpers
 * read the first non-_id entry of a change document as its path and value, and walk nested
 * documents and lists along that path.
 */
package t3.restore.format;

import com.mongodb.MongoClientSettings;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import t3.restore.key.DocumentKey;
import t3.app.storage.record.update.ChangeDocument;
import t3.app.storage.record.update.UpdateRecord;
import app.utils.DocumentUtils;

public class DocumentMerger {
    public static Document applyChanges(UpdateRecord logItem, Document currentDoc) {
        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        DocumentCodec docCodec = new DocumentCodec(codecRegistry, new BsonTypeClassMap());
        // Round-trips the document through shell-mode JSON so the result is a separate copy, and
        // the edits below never reach currentDoc.
        Document res = Document.parse(currentDoc.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build(), docCodec));

        for (ChangeDocument change : logItem.getChanges()) {
            Optional<Document> before = change.getBefore();
            if (before.isPresent()) {
                // A change that carries a before value is written back at its path, so the field
                // returns to its earlier value.
                setAtPath(res, before.get());
            } else {
                Optional<Document> after = change.getAfter();
                //a field that only exists after the change is removed again
                if (after.isPresent()) {
                    DocumentUtils.removeKey(res, firstKey(after.get()));
                }
            }
        }
        return res;
    }

    public static DocumentPair splitChanges(UpdateRecord rec) {
        DocumentKey documentKey = rec.getSummary();
        Document before = new Document("_id", documentKey.getId());
        Document after = new Document("_id", documentKey.getId());

        for (ChangeDocument change : rec.getChanges()) {
            change.getBefore().ifPresent(d -> mergeInto(before, (Document) d));
            change.getAfter().ifPresent(d -> mergeInto(after, (Document) d));
        }
        return new DocumentPair(before, after);
    }

    private static void mergeInto(Document target, Document sourceDoc) {
        for (Map.Entry<String, Object> entry : sourceDoc.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!"_id".equals(key)) { // no need to duplicate the key field
                // Paths ending in the same segment collide and the later change wins: a.name
                // followed by b.name leaves only b's value under name.
                target.put(lastSegment(key), value);//Only last segment
            }
        }
    }

    private static String lastSegment(String key) {
        String[] parts = key.split("\\.");
        return parts[parts.length - 1];
    }

    /**
     * Returns the first non-_id key in iteration order, or null when only _id is present;
     * firstValue uses the same order, so the key and value stay paired.
     */
    private static String firstKey(Document doc) {
        for (Map.Entry<String, Object> entry : doc.entrySet()) {
            String key = entry.getKey();
            if (!"_id".equals(key)) {
                return key;
            }
        }
        return null;
    }

    private static Object firstValue(Document doc) {
        for (Map.Entry<String, Object> entry : doc.entrySet()) {
            if (!"_id".equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void setAtPath(Document doc, Document change) {
        String dPath = firstKey(change);
        // The change must hold a non-_id key, or dPath is null and split throws. For a.b over
        // {a:{b:1}}, the walk enters a, ends with parent {b:1}, and the value replaces b.
        String[] pathSplit = dPath.split("\\.");
        String keyToCreate = pathSplit[pathSplit.length - 1];
        //Pointer to the nearest element on the path
        Object currentElement = doc;
        //Container of the last visited element; the value is written into it
        Object currentElementParent = null;

        for (String pathPart : pathSplit) {
            currentElementParent = currentElement;
            if (currentElement instanceof Document d) {
                // A missing segment leaves currentElement unchanged, so later segments stay on the
                // same document. For a.x.y over {a:{}}, y is written into a's document and x is
                // never created.
                if (d.containsKey(pathPart)) {
                    //store the reference to element on the path
                    currentElement = d.get(pathPart);
                }
            } else if (currentElement instanceof List list) {
                //When it is a list, the key is expected to be an index
                try {
                    int index = Integer.parseInt(pathPart);
                    // An index past the end stops the walk with the list as parent, so tags.5 over
                    // a two-item list ends up appending below.
                    if (index >= list.size()) {
                        break;
                    }
                    currentElement = list.get(index);
                } catch (NumberFormatException e) {
                    Logger.error(e);
                    return;
                }
            }
        }
        Object value = firstValue(change);

        // If the walk ended on a scalar, for example a.b over {a:1}, the parent is that scalar and
        // neither branch writes, so the document stays unchanged.
        if (currentElementParent instanceof Document realMap) {
            if (!realMap.containsKey(keyToCreate)) {
                realMap.put(keyToCreate, value);
                return;
            }
            realMap.replace(keyToCreate, value);
            return;
        }
        if (currentElementParent instanceof List realList) {
            int index;
            try {
                index = Integer.parseInt(keyToCreate);
            } catch (NumberFormatException e) {
                // A path running past the end of the list to a field leaves the document unchanged.
                Logger.error(e);
                return;
            }
            // For tags.1 over [p, q] the list becomes [p, z]. For tags.5 the value is appended at
            // index 2, not at 5.
            if (index >= realList.size()) {
                //its append operation
                realList.add(value);
                return;
            }
            //Its set operation
            realList.set(index, value);
        }
    }
}
