package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * The unit table's Target column is not edited in place: activating the cell opens the unit's
 * editor tab, where the targets are chosen.
 */
class TargetEditingSupport extends EditingSupport
{ final ReschemaTab owner;
  TargetEditingSupport(ReschemaTab owner, ColumnViewer viewer)
  { super(viewer);
    this.owner = owner;
  }
  @Override
  protected boolean canEdit(Object element)
  { owner.editSelectedUnits();
    return false;
  }
  @Override
  protected CellEditor getCellEditor(Object element)
  { return null;
  }
  @Override
  protected Object getValue(Object element)
  { return element;
  }
  /**
   * Only the unit's editor changes the targets; the row is shown again as it is.
   */
  @Override
  protected void setValue(Object element, Object value)
  { getViewer().update(element, null);
  }
}
