/*
 * Focus listener that InputTab adds to its query, sort and limit fields; gaining focus in any of
 * them sets currentTab on the tab's mainTab to STAGES.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class InputStagesFocusAdapter extends FocusAdapter {

        final InputTab owner;

        InputStagesFocusAdapter(InputTab owner) {
            this.owner = owner;
        }

        @Override
        public void focusGained(FocusEvent e) {
            owner.mainTab.currentTab = TabId.STAGES;
        }
    }
