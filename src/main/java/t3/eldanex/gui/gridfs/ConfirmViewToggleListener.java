/*
 * Keeps the confirm-view menu check item, the saved preference and the owning panel's view in step
 * whenever the item is toggled.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.preferences.AppPreferences;

class ConfirmViewToggleListener extends SelectionAdapter
{
    final MenuItem confirmItem;
    final DataPanel owner;

    ConfirmViewToggleListener(final DataPanel owner, MenuItem itemConfirm)
    {
        this.owner = owner;
        this.confirmItem = itemConfirm;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {

        // A checked item removes the key from the preference store, while an unchecked one stores
        // 0 under it; the view flag then mirrors the item's state.
        if(confirmItem.getSelection())
            AppPreferences.getInstance().getStore().remove(GridFsView.CONFIRM_VIEW_KEY);
        else
            AppPreferences.getInstance().getStore().setValue(GridFsView.CONFIRM_VIEW_KEY, 0);

        owner.view.confirmView = confirmItem.getSelection();

        owner.view.updateConfirmView();
    }
};
