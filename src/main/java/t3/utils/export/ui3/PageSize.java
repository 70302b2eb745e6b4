/*
 * Page sizes of 10, 25 and 50, each paired with an index equal to its ordinal; SIZE_10 is the
 * default both static helpers return.
 */
package t3.utils.export.ui3;

enum PageSize {
    SIZE_10(10, 0),
    SIZE_25(25, 1),
    SIZE_50(50, 2);

    private final int size;
    private final int index;

    private static final PageSize DEFAULT_SIZE = SIZE_10;

    PageSize(int size, int index) {
        this.size = size;
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Decimal text of the size, e.g. "25".
     */
    public String getSizeAsString() {
        return String.valueOf(size);
    }

    public static int getDefaultSizeAsInt() {
        return DEFAULT_SIZE.getSize();
    }

    public static PageSize getDefaultSize() {
        return DEFAULT_SIZE;
    }
}
