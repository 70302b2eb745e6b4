/*
 * Selection listener used by MapReduceOptionsTab: each selection of the widget it watches calls
 * setDirty(true) on that tab's mainTab, whatever the event details. It only ever sets the flag to
 * true.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MarkDirtySelectionAdapter extends SelectionAdapter {

                            final MapReduceOptionsTab owner;

                            MarkDirtySelectionAdapter(MapReduceOptionsTab owner) {
                                this.owner = owner;
                            }

                            @Override
                            public void widgetSelected(final SelectionEvent e) {
                                owner.mainTab.setDirty(true);
                            }
                        }
