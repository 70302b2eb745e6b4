/*
 * Sliding window from firstIndex up to but not including endIndex, over totalItems items and at
 * most pageSize wide. Each mutator sets the bounds and then calls update, which clamps them, pulls
 * the window back inside the list and restores the full width where it can. Paging moves by half a
 * page, rounded up.
 */
package app.utils.pagedtable;

public final class PageState {
    private final int pageSize;
    private final int totalItems;
    private int firstIndex;
    private int endIndex;

    public PageState() {
        this.pageSize = 1;
        this.totalItems = 1;
        this.update();
    }

    /**
     * totalItems is raised to at least 1, and pageSize is raised to at least 1 and then capped by
     * the totalItems argument; for pageSize 10 and 25 items the first window is [0, 10).
     */
    public PageState(int pageSize, int totalItems) {
        this.totalItems = Math.max(1, totalItems);
        this.pageSize = Math.min(totalItems, Math.max(1, pageSize));
        this.update();
    }

    public PageState(PageState other) {
        this.totalItems = other.totalItems;
        this.pageSize = other.pageSize;
        this.copyFrom(other);
    }

    public int getFirstIndex() {
        return this.firstIndex;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    private void update() {
        this.clampBounds();
        // A window that runs past the end is shifted back so that it ends at totalItems.
        if (this.firstIndex > this.totalItems - this.pageSize) {
            this.firstIndex = this.totalItems - this.pageSize;
        }

        if (this.endIndex < this.pageSize) {
            this.endIndex = this.pageSize;
        }

        // A window still narrower than pageSize grows by one, to the left when it can.
        if (this.endIndex - this.firstIndex < this.pageSize) {
            if (this.firstIndex > 0) {
                --this.firstIndex;
            } else {
                ++this.endIndex;
            }
        }

        this.clampBounds();
    }

    private void clampBounds() {
        this.firstIndex = Math.max(0, Math.min(this.totalItems - 1, this.firstIndex));
        this.endIndex = Math.max(1, Math.min(this.totalItems, this.endIndex));
        if (this.firstIndex > this.endIndex) {
            int oldFirst = this.firstIndex;
            this.firstIndex = this.endIndex;
            this.endIndex = oldFirst;
        }

    }

    public int getCount() {
        return this.endIndex - this.firstIndex;
    }

    public boolean hasLeftOverflow() {
        return this.getLeftOverflowCount() > 0;
    }

    public boolean hasRightOverflow() {
        return this.getRightOverflowCount() > 0;
    }

    public int getLeftOverflowCount() {
        return this.getFirstIndex();
    }

    public int getRightOverflowCount() {
        return this.totalItems - this.getEndIndex();
    }

    public void pageRight() {
        // With pageSize 10 and 25 items, [0, 10) becomes [5, 15), then [10, 20), then [15, 25),
        // after which further calls leave it unchanged.
        this.endIndex = Math.min(this.totalItems, this.endIndex + (int) Math.ceil((double) this.pageSize / 2.0D));
        this.firstIndex = this.endIndex - this.pageSize;
        this.update();
    }

    public void pageLeft() {
        // The mirror of pageRight: [15, 25) becomes [10, 20), and [0, 10) stays where it is.
        this.firstIndex = Math.max(0, this.firstIndex - (int) Math.ceil((double) this.pageSize / 2.0D));
        this.endIndex = this.firstIndex + this.pageSize;
        this.update();
    }

    public void centerOn(int position) {
        // Puts position near the middle of the window; centring on 22 with pageSize 10 gives [17,
        // 27), which update pulls back to [15, 25).
        int offset = this.pageSize / 2;
        this.setFirstIndex(position - offset);
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
        this.endIndex = this.firstIndex + this.pageSize;
        this.update();
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void copyFrom(PageState other) {
        // Keeps another state's position against this state's own size; [15, 25) copied into 12
        // items with pageSize 10 becomes [2, 12).
        this.firstIndex = Math.min(this.totalItems - this.pageSize, other.firstIndex);
        this.endIndex = Math.min(this.totalItems, other.endIndex);
        this.update();
    }

    public boolean containsIndex(int index) {
        return this.firstIndex <= index && index < this.endIndex;
    }
}
