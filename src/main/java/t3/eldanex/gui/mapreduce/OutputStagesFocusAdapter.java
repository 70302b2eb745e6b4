/*
 * Focus listener owned by a FinalizeFunctionTab: when a watched control gains focus, it sets
 * currentTab on that tab's mainTab to STAGES. Losing focus does nothing, so the value stays as
 * set.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class OutputStagesFocusAdapter extends FocusAdapter {

                    final FinalizeFunctionTab owner;

                    OutputStagesFocusAdapter(FinalizeFunctionTab owner) {
                        this.owner = owner;
                    }

                    @Override
                    public void focusGained(FocusEvent e) {
                        owner.mainTab.currentTab = TabId.STAGES;
                    }
                }
