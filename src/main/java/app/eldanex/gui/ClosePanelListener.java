/*
 * Selection listener that toggles the helper panel of whichever view the owner's current control
 * belongs to.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AggregationHost;
import t3.eldanex.gui.script.ScriptEditor;

class ClosePanelListener extends SelectionAdapter {
    ClosePanelListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        CollectionTab collection = owner.appWindow.getCollectionTab(owner.control);
        ScriptEditor script = owner.appWindow.getScriptEditor(owner.control);
        AggregationHost aggregation = owner.appWindow.getAggregationHost(owner.control);
        // All three lookups always run, but only one toggle happens, in a fixed order: collection
        // tab first, then the script editor through its tab, then the aggregation host. If all
        // three lookups return null, the click does nothing.
        if (collection != null) {
            collection.toggleAiHelper();
        } else if (script != null) {
            script.getTab().toggleAiHelper();
        } else if (aggregation != null) {
            aggregation.toggleAiHelper();
        }
    }

    final MainController owner;
}
