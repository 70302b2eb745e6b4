/*
 * Selection listener that starts the map-reduce job: each selection of the widget it is attached
 * to calls executeJob on the owning MapReduceEditor, whatever the event details.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionAdapter extends SelectionAdapter {

                final MapReduceEditor owner;

                ExecuteSelectionAdapter(MapReduceEditor owner) {
                    this.owner = owner;
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    owner.executeJob();
                }
            }
