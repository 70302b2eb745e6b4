/*
 * Traverse listener for a dialog cell editor. A Tab or Shift+Tab traversal made with Ctrl held is
 * passed to the editor's control, so focus moves on from it.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class ControlTraverseListener implements TraverseListener {

    ControlTraverseListener(DialogCellEditorBase source) {
      super();
      this.source = source;
    }

    final DialogCellEditorBase source;

  @Override
  public void keyTraversed(TraverseEvent event) {
    if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
      if ((event.stateMask & SWT.CTRL) == SWT.CTRL) {
        this.source.getControl().traverse(event.detail, event);
        event.doit = false;
      }
    }
    
    event.doit = false;
    
  }

}
