package t3.utils.docsview.tableview;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.document.DocNode;
import t3.utils.format.DocumentFormatter;

/**
 * Drags the selected nodes of the table as text, one node per line in the JSON form of the
 * formatter.
 */
class TableDragSource extends DragSourceAdapter {
    final DocsTableView view;
    final Supplier<List> items;

    TableDragSource(DocsTableView view, Supplier<List> items) {
        this.view = view;
        this.items = items;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        event.doit = !items.get().isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        DocumentFormatter formatter = new DocumentFormatter();
        event.data = ((List<?>) items.get()).stream()
                .map(node -> formatter.format((DocNode) node))
                .collect(Collectors.joining(System.lineSeparator()));
    }
}
