/*
 * Focus listener owned by a MapTab: when a control it watches gains focus, it sets currentTab on
 * that tab's mainTab to STAGES. Focus loss is not handled, so the value stays as set.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class DefaultStagesFocusAdapter extends FocusAdapter {

                        final MapTab owner;

                        DefaultStagesFocusAdapter(MapTab owner) {
                            this.owner = owner;
                        }

                        @Override
                        public void focusGained(FocusEvent e) {
                            owner.mainTab.currentTab = TabId.STAGES;
                        }
                    }
