/*
 * Forwards a click on a category link to the panel's onCategorySelected consumer, passing the
 * CategoryNode this listener was created with, so the consumer learns which category was chosen.
 */
package t3.utils.gui.license.profile;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles click events on category links
 */
class CategoryLinkListener extends SelectionAdapter
{
    final CategoryNode category;
    final CategoryOverviewPanel panel;

    CategoryLinkListener( CategoryOverviewPanel panel, CategoryNode category )
    {
        this.panel = panel;
        this.category = category;
    }

    @Override
    public void widgetSelected( SelectionEvent e) {
        // Handle the selection event
        this.panel.onCategorySelected.accept(category);
    }
}
