package app.utils.docsview;

/**
 * A view whose documents can be exported.
 */
public interface Exportable {

    /**
     * Opens the export of the documents the view shows.
     */
    void exportDocuments();

    /**
     * The same as {@link #exportDocuments()}.
     */
    default void exportResults() {
        exportDocuments();
    }
}
