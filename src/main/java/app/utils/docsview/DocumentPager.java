package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a result set that are loaded, kept at their positions in the whole result, so
 * a paged table can tell which pages it can show without loading.
 */
public class DocumentPager {

    /** The page sizes a page size combo offers, ascending. */
    public static final int[] PAGE_SIZES = { 10, 20, 50, 100, 200, 500, 1000 };

    private List documents = new ArrayList();
    private int firstIndex = 0;

    /**
     * Replaces the cached documents with these, the first at the given position.
     */
    public void setDocuments(List documents, int offset) {
        this.documents = new ArrayList(documents);
        this.firstIndex = offset;
    }

    /** The position of the first cached document. */
    public int getFirstCachedIndex() {
        return firstIndex;
    }

    /** The position of the last cached document; one before the first when nothing is cached. */
    public int getLastCachedIndex() {
        return firstIndex + documents.size() - 1;
    }

    /**
     * True when every position from offset on, count of them, is cached.
     */
    public boolean containsRange(int offset, int count) {
        return !documents.isEmpty() && offset >= firstIndex && offset + count - 1 <= getLastCachedIndex();
    }

    /**
     * How many positions of the range, at its end, are not cached yet: offset 100 and count 50
     * with documents cached up to 129 gives 20.
     */
    public int getMissingCount(int offset, int count) {
        int missing = offset + count - 1 - getLastCachedIndex();
        return Math.max(0, Math.min(count, missing));
    }

    /**
     * The cached documents of the range, in order; positions not cached are left out.
     */
    public List getPage(int offset, int count) {
        int from = Math.max(0, offset - firstIndex);
        int to = Math.min(documents.size(), offset + count - firstIndex);
        return from >= to ? new ArrayList() : new ArrayList(documents.subList(from, to));
    }
}
