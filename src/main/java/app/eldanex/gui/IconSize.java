/*
 * Icon size choices, each mapped to a pixel size of 32, 24 or 0.
 */
package app.eldanex.gui;

public enum IconSize {
    LARGE_ICONS(32),
    SMALL_ICONS(24),
    NO_ICONS(0);
    private final int size;
    private IconSize(int size) {
        this.size = size;
    }

    /**
     * Returns the constant whose size equals i. Any other value, for example 16, falls back to
     * LARGE_ICONS.
     */
    public static IconSize fromInt(int i) {
        for (IconSize size : values()) {
            if (size.size == i) {
                return size;
            }
        }
        return LARGE_ICONS;
    }

    public int getSize() {
        return size;
    }
}
