package t3.utils.settings;

import app.utils.Feature;

/**
 * The result view a collection opens in. The display name is what the preferences combo lists,
 * and fromString maps it back.
 */
public enum DefaultView {
    TREE("Tree View"),
    TABLE("Table View"),
    JSON("JSON View");

    private final String displayName;

    DefaultView(String displayName) {
        this.displayName = displayName;
    }

    /** The feature that must be available for this view to be offered. */
    public Feature getAppFeature() {
        return Feature.COLLECTION_TAB;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * @return the view with this display name, or null when none has it
     */
    public static DefaultView fromString(String text) {
        for (DefaultView view : values()) {
            if (view.displayName.equals(text)) {
                return view;
            }
        }
        return null;
    }
}
