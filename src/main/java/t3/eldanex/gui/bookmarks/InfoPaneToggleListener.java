/*
 * Selection listener that toggles the info pane of its BookmarkTab each time the watched control
 * is selected.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InfoPaneToggleListener extends SelectionAdapter
{
    final BookmarkTab host;

    InfoPaneToggleListener( BookmarkTab host )
    { this.host = host; }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        host.toggleInfoPane();
    }
}
