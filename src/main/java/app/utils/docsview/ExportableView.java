package app.utils.docsview;

/**
 * A view whose documents can be exported: the export wizard opens on its query and selection.
 */
public interface ExportableView {

	void exportDocuments();
}
