package t3.eldanex.gui.reschema;

/**
 * The MongoDB settings that the host of a collection view hands to the view
 * ({@link t3.utils.collectionview.FindPanelHost#getMongoSettings()}).
 */
public interface MongoSettings {
}
