/*
 * Highlights a target panel while a drag is over the control and restores the panel's parent
 * colours when the drag leaves.
 */
package t3.eldanex.gui.reschema;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

import app.utils.DropListener;
import app.utils.gui.ColorUtils;

class TargetDropListener extends DropListener
{ final PanelComposite target;
  final ReschemaTab owner;
  TargetDropListener(ReschemaTab owner, Control control, Consumer consumer, PanelComposite target)
  { super(control, consumer);
    this.owner = owner;
    this.target = target;
  }
  /**
   * The drop colours are applied only for text data, and only while the control has not been
   * disposed.
   */
  public void dragEnter(DropTargetEvent e)
  { if ( TextTransfer.getInstance().isSupportedType(e.currentDataType) )
         if ( !control.isDisposed() )
         { target.setBackground(ColorUtils.getDropBackground());
           target.setForeground(ColorUtils.getDropForeground());
         }
  }
  public void dragLeave(DropTargetEvent e)
  {     if ( !control.isDisposed() )
  {
      // Restoring does not depend on the data type; it copies the parent's colours back, and
      // disposal is checked on control, not on target.
      target.setBackground(target.getParent().getBackground());
    target.setForeground(target.getParent().getForeground());
  }
  }
}
