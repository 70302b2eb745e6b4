/*
 * Toggles the editor's retain-tabs flag on each click, swaps the tool item's icon to match, and
 * stores the new value in the app preferences, saving them at once. The top-level tab becomes
 * current, and the UI is refreshed only after the flag and preferences have changed.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.preferences.AppPreferences;
import app.utils.gui.TabId;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class RetainTabsToggleListener extends SelectionAdapter {
    final MapReduceEditor mainTab;

    RetainTabsToggleListener(MapReduceEditor mainTab) {
        this.mainTab = mainTab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainTab.currentTab = TabId.TOP_LEVEL_TAB;
        mainTab.retainTabs = !mainTab.retainTabs;
        mainTab.retainTabsItem.setImage(ImageRegistry.getImage(mainTab.retainTabs
                ? IconName.RetainTabsToggled
                : IconName.RetainTabs));
        AppPreferences.getInstance().setRetainTabs(mainTab.retainTabs);
        AppPreferences.getInstance().save();
        mainTab.refreshUi();
    }

}
