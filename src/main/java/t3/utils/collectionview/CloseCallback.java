package t3.utils.collectionview;

/**
 * Told when the controller of a find dialog closes it.
 */
interface CloseCallback {
    void close();
}
