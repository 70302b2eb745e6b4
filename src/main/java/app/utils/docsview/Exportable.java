package app.utils.docsview;

import t3.utils.export.ExportRequest;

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

    /**
     * Exports the documents for the request (its file, copy mode and whether data is included);
     * views without a direct export open their export as {@link #exportDocuments()} does.
     */
    default void exportResultsTo(ExportRequest request) {
        exportDocuments();
    }
}
