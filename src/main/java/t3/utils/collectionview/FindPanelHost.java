/*
 * Contract a find panel uses to reach its host. Through it the panel pushes a selected document
 * handle into the view, refreshes the view, attaches a shell, and fetches connection, session,
 * transfer, export, settings and task services by type.
 */
package t3.utils.collectionview;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.reschema.MongoSettings;
import app.utils.DocumentContext;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.MongoDocumentController;
import app.utils.document.RootNode;
import t3.utils.json.JsonParseException2;
import t3.utils.shell.dataio.DataTransferService;
import app.utils.sqlexport.SqlMigrationService;
import t3.utils.tasks.TaskService;

public interface FindPanelHost {

    void setDocumentView(final DocumentHandle selection);

    void refreshView();

    ConnectionManager getConnection();

    SqlConnectionManager getServerInfo();

    void attachShell(Shell shell);

    MongoDocumentController getSession();

    DataTransferService getSettings();

    SqlMigrationService getSqlExporter();

    MongoSettings getMongoSettings();

    TaskService getClipboard();

    /**
     * Converts a string into a RootNode and declares the checked JsonParseException2, so every
     * caller must handle it.
     */
    RootNode findDocument(String value) throws JsonParseException2;

    DocumentContext getDocuments();
}
