/*
 * Holds two documents; splitChanges puts the before values in first and the after values in
 * second.
 */
package t3.restore.format;

import org.bson.Document;

public  class DocumentPair {
    public final Document first;
    public final Document second;

    public DocumentPair(Document first, Document second) {
        this.first = first;
        this.second = second;
    }
}
