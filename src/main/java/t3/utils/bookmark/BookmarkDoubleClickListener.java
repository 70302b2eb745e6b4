/*
 * Collapses the owning HistoryPanel's preview on a double-click; the mouse event itself is not
 * read.
 */
package t3.utils.bookmark;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class BookmarkDoubleClickListener extends MouseAdapter
{
	final HistoryPanel owner;

	BookmarkDoubleClickListener( HistoryPanel owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e )
	{
		owner.collapsePreview();
	}

}
