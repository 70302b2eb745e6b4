package t3.utils.shell.dataio;

/**
 * The data import and export service that the host of a collection view hands to the view
 * ({@link t3.utils.collectionview.FindPanelHost#getSettings()}).
 */
public interface DataTransferService {
}
