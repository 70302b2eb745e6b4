package app.utils.docsview;

import java.util.List;

import t3.utils.docsview.tableview.CellValue;
import t3.utils.docsview.tableview.DocsRow;
import t3.utils.widgets.TabMarker;

/**
 * What the cell editors of a table panel work with: the value shown, its selected rows and the
 * editor that is open on a cell.
 */
public interface DocsTableViewListener {

    boolean isReadOnly();

    List<DocsRow> getSelectedRows();

    void selectRows(List<DocsRow> rows);

    TabMarker getCellEditor();

    void setCellEditor(TabMarker editor);

    CellValue getCellValue();
}
