/*
 * Ties the EULA page's completion to its agree checkbox: each selection sets the page complete
 * only while the box is checked.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EulaCheckListener extends SelectionAdapter {
    final EulaPage page;

    EulaCheckListener(EulaPage page) {
        super();
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        page.setPageComplete(
            page.agreeButton.getSelection());
    }
}
