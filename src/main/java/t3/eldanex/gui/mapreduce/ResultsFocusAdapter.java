/*
 * Focus listener for the editor's results area, which marks results as the current area when focus
 * arrives.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class ResultsFocusAdapter extends FocusAdapter {

                final MapReduceEditor owner;

                ResultsFocusAdapter(MapReduceEditor owner) {
                    this.owner = owner;
                }

                @Override
                public void focusGained(FocusEvent e) {
                    // currentTab is set first, so onResultsTabActivated already sees RESULTS_TAB
                    // when it runs.
                    owner.currentTab = TabId.RESULTS_TAB;
                    owner.onResultsTabActivated();
                }
            }
