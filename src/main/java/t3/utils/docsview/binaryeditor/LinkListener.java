/*
 * Copies a clicked link's href, which updateExample sets to the codec's example, into the
 * BinaryValuePanel's text field.
 */
package t3.utils.docsview.binaryeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LinkListener extends SelectionAdapter {

    final BinaryValuePanel editor;

    LinkListener(BinaryValuePanel editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.valueText.setText(e.text);
    }

}
