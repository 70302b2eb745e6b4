/*
 * Holds one source and one target BSON document, either of which may be null, and classifies the
 * pair by which sides are present.
 */
package t3.diff.result.view;

import org.bson.Document;

/**
 * A source document and a target document to compare; either side may be missing (null).
 */
public class DocumentPair {

    private final Document sourceDocument;
    private final Document targetDocument;

    public DocumentPair(Document sourceDocument, Document targetDocument) {
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Document getTargetDocument() {
        return targetDocument;
    }

    /**
     * Exactly one of isMatched, isSourceOnly and isTargetOnly is true when at least one side is
     * set; when both sides are null, all three are false.
     */
    public boolean isMatched() {
        return sourceDocument != null && targetDocument != null;
    }

    public boolean isSourceOnly() {
        return sourceDocument != null && targetDocument == null;
    }

    public boolean isTargetOnly() {
        return sourceDocument == null && targetDocument != null;
    }
}
