/*
 * Keeps the shared SQL query tour in step with layout changes by refreshing it whenever the
 * watched control moves or is resized.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.SqlQueryTour;

/**
 * Refresh the tour on these events
 */
class ControlMoveListener
    implements ControlListener
{
  
  ControlMoveListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void controlMoved(ControlEvent controlEvent)
  {
    SqlQueryTour.getInstance().refresh(false);
  }
  
  @Override
  public void controlResized(ControlEvent controlEvent)
  {
    // Only a resize passes true; a move passes false.
    SqlQueryTour.getInstance().refresh(true);
  }
  
  final SqlQueryTab owner;
}
