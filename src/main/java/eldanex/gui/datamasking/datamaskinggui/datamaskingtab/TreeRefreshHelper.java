/*
 * Helpers that undo or redo a single field mapping and refresh the mapping tree viewer only when
 * that step succeeds, returning whether it did.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public class TreeRefreshHelper {

  /**
   * The protected constructor limits creation to subclasses and classes in the same package.
   */
  protected TreeRefreshHelper() {

  }

  protected boolean refreshIfUndoable(FieldMapping selection, MappingTreeViewer mappingTree) {
    if (selection.undo()) {
      mappingTree.getViewer().refresh();
      return true;
    }
    return false;
  }

  protected boolean refreshIfRedoable(FieldMapping selection, MappingTreeViewer mappingTree) {
    if (selection.redo()) {
      mappingTree.getViewer().refresh();
      return true;
    }
    return false;
  }

}
