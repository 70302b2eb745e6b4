/*
 * Selection listener for the editor's tab folder: each selection marks the top-level area as
 * current and, if the selected item's control implements ShowableTab, asks it to show its input
 * view.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.TabId;

class SelectedTabActionAdapter extends SelectionAdapter {

        final MapReduceEditor owner;

        SelectedTabActionAdapter(MapReduceEditor owner) {
            this.owner = owner;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            owner.currentTab = TabId.TOP_LEVEL_TAB;

            CTabItem tab = owner.tabFolder.getSelection();
            // With no selected item, or a control that is not showable, only the currentTab change
            // takes effect.
            if (tab != null) {
                Control ctrl = tab.getControl();
                if (ctrl instanceof ShowableTab) {
                    ((ShowableTab)ctrl).showInput();
                }
            }
        }
    }
