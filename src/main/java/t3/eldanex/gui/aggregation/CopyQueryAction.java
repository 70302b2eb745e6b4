/*
 * When the button is selected, puts the text from host.getQueryCode() on the clipboard and leaves
 * the pipeline unchanged.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

/** Copies the pipeline as a mongo shell aggregate command. */
class CopyQueryAction extends SelectionAdapter {
    final AggregationHost host;

    CopyQueryAction(AggregationHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ClipboardUtil.copyToClipboard(host.getQueryCode());
    }
}
