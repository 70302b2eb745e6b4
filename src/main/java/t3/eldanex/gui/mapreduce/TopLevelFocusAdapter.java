/*
 * Focus listener that sets the editor's currentTab to TOP_LEVEL_TAB whenever a watched control
 * gains focus; losing focus leaves currentTab as it is.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class TopLevelFocusAdapter extends FocusAdapter {

            final MapReduceEditor owner;

            TopLevelFocusAdapter(MapReduceEditor owner) {
                this.owner = owner;
            }

            @Override
            public void focusGained(FocusEvent e) {
                owner.currentTab = TabId.TOP_LEVEL_TAB;
            }
        }
