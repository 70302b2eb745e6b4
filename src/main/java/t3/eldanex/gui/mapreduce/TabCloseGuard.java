/*
 * Close handler for the editor's tab folder that lets searchable tabs refuse to close.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

import app.utils.SearchableTab;

class TabCloseGuard extends CTabFolder2Adapter {

                    final MapReduceEditor owner;

                    TabCloseGuard(MapReduceEditor owner) {
                        this.owner = owner;
                    }

                    public void close(CTabFolderEvent e) {
                        // An event for anything other than a CTabItem passes through unchanged,
                        // and the close goes ahead.
                        if (!(e.item instanceof CTabItem)) {
                            return;
                        }
                        CTabItem item = (CTabItem)e.item;
                        // Only controls that implement SearchableTab are asked. If confirmClose
                        // returns false, setting doit to false cancels the close; otherwise the
                        // tab closes as usual.
                        if (item.getControl() instanceof SearchableTab) {
                            if (!((SearchableTab)item.getControl()).confirmClose()) {
                                e.doit = false;
                            }
                        }
                    }
                }
