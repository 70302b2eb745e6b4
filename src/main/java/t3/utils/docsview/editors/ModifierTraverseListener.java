/*
 * Traverse listener that makes Return and Shift+Return leave a dialog cell editor. The key is
 * rewritten as a Ctrl+Tab or Ctrl+Shift+Tab traversal, which is then passed to the editor's
 * control.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class ModifierTraverseListener implements TraverseListener {
    ModifierTraverseListener(DialogCellEditorBase source) {
      super();
      this.source = source;
    }

    final DialogCellEditorBase source;

	@Override
	public void keyTraversed(TraverseEvent event) {
		if(event.detail == SWT.TRAVERSE_RETURN) {
			// Return becomes a Ctrl+Tab-next traversal. Clearing character and keyCode keeps the
			// key from being handled as a typed Return.
			event.detail = SWT.TRAVERSE_TAB_NEXT;
			event.stateMask |= SWT.CTRL;
			event.character = '\0';
			event.keyCode = 0;
						
			// Shift+Return turns into a backward traversal, for example Shift+Return becomes
			// TAB_PREVIOUS with CTRL set.
			if((event.stateMask & SWT.SHIFT) == SWT.SHIFT) {
				event.detail = SWT.TRAVERSE_TAB_PREVIOUS;
			}
		}
		// The CTRL bit added above means a rewritten Return always reaches this branch.
		if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
		  if ((event.stateMask & SWT.CTRL) == SWT.CTRL) {
		    this.source.getControl().traverse(event.detail, event);
		    event.doit = false;
		  }
		}
		event.doit = false;
	}
}
