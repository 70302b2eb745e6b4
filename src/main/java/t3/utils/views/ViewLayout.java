package t3.utils.views;

/**
 * The views a result set can be shown in.
 */
public enum ViewLayout {
    TREE_VIEW,
    TABLE_VIEW,
    JSON_VIEW
}
