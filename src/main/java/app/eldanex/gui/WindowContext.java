/*
 * Gives the main window's views one place to reach what they share: most getters pass through to
 * the window or to the managers' getInstance(), while the controller and formatter are made once
 * with the context and the migration service and parser anew on each call. The only state that
 * changes is the current document load, replaced through the synchronized setter.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Shell;

import app.utils.DocumentContext;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.MongoDocumentController;
import app.utils.document.RootNode;
import app.utils.sqlexport.SqlMigrationService;
import t3.eldanex.gui.reschema.MongoSettings;
import t3.utils.collectionview.FindPanelHost;
import t3.utils.data.io.DocumentTransferService;
import t3.utils.format.DocumentFormatter;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.json.JsonParseException2;
import t3.utils.preferences.AppPreferences;
import t3.utils.shell.dataio.DataTransferService;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.TaskService;

/**
 * What the main window hands to the views it holds (their find-panel host): the connection
 * managers, the controller the views read and write documents through, the operations model, the
 * import, export and migration services, and how documents are parsed and shown.
 */
class WindowContext implements FindPanelHost {

    private final AppWindow appWindow;
    /**
     * Made once with the context, so every view of the window gets the same controller from
     * getSession.
     */
    private final MongoDocumentController documentController = new MongoDocumentController();
    private final DocumentFormatter documents = new DocumentFormatter();
    /** The document load the views show now; a new one replaces (and cancels) it. */
    private DocumentHandle documentView;

    WindowContext(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    /**
     * Synchronized, so the check of the current load and its replacement happen as one step.
     * Setting an equal handle again keeps that load running; a null selection cancels the current
     * load and leaves none.
     */
    @Override
    public synchronized void setDocumentView(DocumentHandle selection) {
        if (documentView != null && !documentView.equals(selection)) {
            TaskRegistry.cancel(documentView);
        }
        documentView = selection;
    }

    @Override
    public void refreshView() {
        appWindow.refresh();
    }

    @Override
    public ConnectionManager getConnection() {
        return ConnectionManager.getInstance();
    }

    @Override
    public SqlConnectionManager getServerInfo() {
        return SqlConnectionManager.getInstance();
    }

    @Override
    public void attachShell(Shell shell) {
        appWindow.setActiveShell(shell);
    }

    @Override
    public MongoDocumentController getSession() {
        return documentController;
    }

    @Override
    public DataTransferService getSettings() {
        return appWindow.getImportExportService();
    }

    @Override
    public SqlMigrationService getSqlExporter() {
        // Built anew on each call; the shell comes as a method reference, so the migration gets
        // the window's active shell when it asks, not the one at this call.
        return new SqlMigrationService(appWindow.getTaskService(), new DocumentTransferService(), appWindow::getActiveShell);
    }

    @Override
    public MongoSettings getMongoSettings() {
        return AppPreferences.getInstance();
    }

    @Override
    public TaskService getClipboard() {
        return appWindow.getTaskService();
    }

    @Override
    public RootNode findDocument(String value) throws JsonParseException2 {
        // A new parser on each call; text that can't be parsed throws JsonParseException2 to the
        // caller.
        return new JsonParser().parse(value, false);
    }

    @Override
    public DocumentContext getDocuments() {
        return documents;
    }
}
