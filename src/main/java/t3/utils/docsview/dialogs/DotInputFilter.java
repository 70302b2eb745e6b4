/*
 * Blocks dots in a FieldNameDialog text input: any typed or pasted insertion containing '.' is
 * rejected whole, so pasting "a.b" inserts nothing rather than "ab".
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

@SuppressWarnings("all")
class DotInputFilter implements VerifyListener {
    final FieldNameDialog owner;

    DotInputFilter(FieldNameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        if (e.text.indexOf('.') >= 0) {
            e.doit = false;
        }
    }
}
