/*
 * Moves a target control so it follows the pointer during a drag, using start points held in
 * AtomicReferences passed in from outside; the listener only reads them, so whoever owns them
 * starts and ends a drag by setting or clearing the offset.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

class DragMoveListener
  implements MouseMoveListener
{
  final AtomicReference<Point> startOffset;
  final Control sourceControl;
  final Control targetControl;
  final AtomicReference<Point> startLocation;

  DragMoveListener(AtomicReference<Point> startOffset, Control sourceControl, Control targetControl, AtomicReference<Point> startLocation)
  {
    this.startOffset = startOffset;
    this.sourceControl = sourceControl;
    this.targetControl = targetControl;
    this.startLocation = startLocation;
  }

  @Override
  public void mouseMove(MouseEvent e)
  {
    // A null offset means no drag is active, so pointer movement is ignored; whenever the offset
    // is set, startLocation must be set too.
    if (this.startOffset.get() == null) {
      return;
    }

    Point globalPoint = this.sourceControl.toDisplay(e.x, e.y);

    // The new location is the start location plus how far the pointer has moved in display
    // coordinates; e.g. start (100,50), offset (10,10) and pointer now at (30,25) gives (120,65).
    this.targetControl.setLocation(this.startLocation.get().x - this.startOffset.get().x + globalPoint.x, this.startLocation.get().y - this.startOffset.get().y + globalPoint.y);
  }
}
