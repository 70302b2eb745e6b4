/*
 * Keeps a colors panel's enabled state in step with a show-colors checkbox: on each selection
 * event it reads the button's current selection and enables or disables the panel to match.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/* ------------------------------------------------------------------------- */

class CheckboxEnabler extends SelectionAdapter
{
    final ColorsTabPanel panel;

    /* --------------------------------- */

    CheckboxEnabler(ColorsTabPanel panel) {
        super();
        this.panel = panel;
    }

    /* --------------------------------- */

    @Override public void widgetSelected(SelectionEvent se) {
        panel.colorsPanel.setEnabled(
              panel.showColorsButton.getSelection()
        );
    }

    /* --------------------------------- */
}
