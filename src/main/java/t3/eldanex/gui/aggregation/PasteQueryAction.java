package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

/** Replaces the stages with those of the aggregate command on the clipboard. */
class PasteQueryAction extends SelectionAdapter {
    final AggregationHost host;

    PasteQueryAction(AggregationHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String text = ClipboardUtil.getText();
        // An empty clipboard changes nothing.
        if (text != null && !text.isBlank())
            host.applyScript(text);
    }
}
