/*
 * Drag source for export units: dragStart cancels the drag when nothing is selected and otherwise
 * stores the selection on the export tab, the transfer carries only a fixed one-character string
 * rather than the units, and dragFinished clears the stored list.
 */
package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class MappingDragSource extends DragSourceAdapter {
  final ExportTab exportTab;

  MappingDragSource(ExportTab exportTab) {
    this.exportTab = exportTab;
  }

  public void dragStart(DragSourceEvent event) {
    List selectedUnits = exportTab.state.getSelectedUnits();
    if (selectedUnits.isEmpty()) {
      event.doit = false;
      return;
    }
    exportTab.selectedUnits = selectedUnits;
  }

  public void dragSetData(DragSourceEvent event) {
    if (!TextTransfer.getInstance().isSupportedType(event.dataType)) {
      event.doit = false;
      return;
    }
    event.data = "_";
  }

  public void dragFinished(DragSourceEvent event) {
    exportTab.selectedUnits = null;
  }

}
