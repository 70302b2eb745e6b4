package app.utils.pagedtable;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import app.utils.Platform;
import t3.utils.docsview.tableview.DocsField;
import t3.utils.widgets.SwtUtils;

/**
 * Handles header moves. It records new positions, snaps the order back if the id column leaves
 * position 0, and on Linux moves a column dropped past the right edge to the end. The order is
 * checked and changed after the move event, once the table has finished moving its columns.
 */
class ColumnReorderListener extends ControlAdapter {
  final TableColumnViewer owner;

  ColumnReorderListener(TableColumnViewer tableColumnViewer) {
    super();
    this.owner = tableColumnViewer;
  }

  @Override
  public void controlMoved(ControlEvent controlEvent) {
    // GTK sends the move while it is still moving the columns; the order is changed after it
    this.owner.getDisplay().asyncExec(() -> SwtUtils.runLocked((Object)this.owner.table, () -> {
      if (SwtUtils.isLocked(this.owner.table)) return;
      // Skipped while the holder and column counts differ.
      if (this.owner.columnItems.size() != this.owner.table.getColumnCount()) {
        return;
      }
      int[] order = this.owner.table.getColumnOrder();
      boolean reordered = false;
      int column = 0;
      // A change is detected by comparing each holder's stored index with the current order.
      while (column < this.owner.columnItems.size()) {
        ColumnHolder holder = (ColumnHolder) this.owner.columnItems.get(column);
        int newPosition = ArrayUtils.indexOf(order, column);
        if (holder.index != newPosition) {
          reordered = true;
          break;
        }
        column += 1;
      }
      if (reordered) {
        // колонка идентификатора должна оставаться первой
        Optional optional = this.owner.columnItems.stream().filter(item -> {
          DocsField sb = (DocsField)((ColumnHolder) item).item.getAdapter(DocsField.class);
          return sb != null && sb.getField().isIdColumn();
        }).findFirst();
        // The previous order is rebuilt from the holder indexes and the move is dropped.
        if (optional.isPresent() && ((ColumnHolder) optional.get()).index != order[0]) {
          reordered = false;
          int[] previous = new int[order.length];
          IntStream.range(0, order.length).forEach(c -> previous[((ColumnHolder) this.owner.columnItems.get(c)).index] = c);
          this.owner.table.setColumnOrder(previous);
        }
      }
      // на Linux колонка, отпущенная правее видимой области, переносится в конец
      if (reordered && Platform.isLinux()) {
        Rectangle bounds = this.owner.table.getClientArea();
        if (bounds.width > 0 && bounds.height > 0) {
          Point filterBounds = this.owner.table.toDisplay(bounds.x + bounds.width, bounds.y + bounds.height);
          int mousePosition = this.owner.getDisplay().getCursorLocation().x;
          if (mousePosition >= filterBounds.x) {
            int movedColumn = -1;
            OptionalInt index = IntStream.range(0, this.owner.columnItems.size()).filter(position -> controlEvent.widget == ((ColumnHolder) this.owner.columnItems.get(position)).column).findFirst();
            if (index.isPresent()) {
              movedColumn = index.getAsInt();
            }
            // Creation index 0 is never moved. For example, moving 2 in [0,2,1,3] gives [0,1,3,2].
            if (movedColumn > 0) {
              int colIndex = ArrayUtils.indexOf(order, (int)movedColumn);
              while (colIndex < order.length - 1) {
                order[colIndex] = order[colIndex + 1];
                colIndex += 1;
              }
              order[order.length - 1] = movedColumn;
              reordered = true;
            }
          }
        }
      }
      // Commits the new positions, then notifies listeners with onStateChanged(false).
      if (reordered) {
        this.owner.setColumnWidths(order);
        this.owner.listeners.forEach((Consumer<TableEventListener>) listener -> listener.onStateChanged(false));
      }
    }));
  }
}
