package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import t3.utils.export.ExportFormat;
import t3.utils.format.DocumentFormatter;
import t3.utils.stream.CommandBuilder;
import t3.utils.views.ViewLayout;

/**
 * A result is shown in the tree, table and JSON views, one at a time; the selection of the view
 * shown tells which document is selected. The tree's key column names each field.
 */
class ResultsViewTest {

    @Test
    void theSameDocumentsShowInTreeTableAndJson() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            DocsActions actions = (DocsActions) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { DocsActions.class },
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
            RichDocument result = RichDocument.createDocument("people");
            result.add(CommandBuilder.toRootNode(new Document("_id", 1).append("name", "Ann").append("tags", List.of("a"))));
            result.add(CommandBuilder.toRootNode(new Document("_id", 2).append("name", "Bob")));

            ResultsView view = new ResultsView(shell, DocsViewType.DEFAULT, actions, new DocumentFormatter());
            view.initWithFormat(true, true, false, ViewLayout.TREE_VIEW, ExportFormat.JSON_MONGO_SHELL);
            view.setDocument(result);
            assertTrue(view.isTreeViewShown());
            assertTrue(view.isLoaded());
            view.getTreeView().getViewer().expandAll();
            assertEquals("name", view.getTreeView().getTree().getItem(0).getItem(1).getText(0));

            RootNode bob = (RootNode) result.getEntry(1);
            view.selectSection(bob);
            assertEquals(bob, view.getSelectedDocument());
            assertEquals(1, view.getSelectedIndex());

            view.showTableView();
            assertTrue(view.isTableViewShown());
            view.selectSection(result.getEntry(0));
            assertEquals(result.getEntry(0), view.getSelectedDocument());
            assertTrue(view.getSelectionState().isSingleDocument());

            view.showJsonView();
            assertTrue(view.isJsonViewShown());
            String json = view.getJsonView().getEditor().getText();
            assertTrue(json.contains("\"Ann\"") && json.contains("\"Bob\""), json);
            // the caret starts in the first document
            assertEquals(result.getEntry(0), view.getSelectedDocument());
        } finally {
            shell.dispose();
        }
    }
}
