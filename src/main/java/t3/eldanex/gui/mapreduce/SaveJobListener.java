/*
 * Selection listener that saves the map-reduce job: each selection of its widget calls saveJob on
 * the owning MapReduceEditor, whatever the event details.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveJobListener extends SelectionAdapter {

                    final MapReduceEditor owner;

                    SaveJobListener(MapReduceEditor owner) {
                        this.owner = owner;
                    }

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        owner.saveJob();
                    }
                }
