/*
 * Selection listener bound to one ServerDescription, which it hands to the app window's select
 * method whenever its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.model.ServerDescription;

class BookmarkSelectAction extends SelectionAdapter {
	/**
	 * Both references are kept for the listener's lifetime, so one instance always selects the
	 * same bookmark.
	 */
	BookmarkSelectAction (final ConnectionListOwner treeContext, final ServerDescription bookmarkHandle) {
		this.treeContext = treeContext;
		this.bookmarkHandle = bookmarkHandle;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The window is reached through the owner's shell at event time.
		treeContext.shell.appWindow.select(bookmarkHandle);
	}
	
	
	final ConnectionListOwner treeContext;
	final ServerDescription bookmarkHandle;
}
