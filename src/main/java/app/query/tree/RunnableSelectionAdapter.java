package app.query.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns a Runnable into an SWT selection listener; each widget-selected event runs the action once
 * and ignores the event.
 */
class RunnableSelectionAdapter extends SelectionAdapter {
   final Runnable action;
   final TeamSharingPanel owner;

   RunnableSelectionAdapter( TeamSharingPanel owner, Runnable action ){
      this.owner = owner;
      this.action = action;
   }

   @Override
   public void widgetSelected( SelectionEvent e ){
      action.run();
   }
}
