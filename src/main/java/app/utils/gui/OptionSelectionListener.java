/*
 * Keeps OptionButton's cached state in line with the check button by passing the widget's new
 * selection to setSelected on each click.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionSelectionListener extends SelectionAdapter {

    final OptionButton button;

    OptionSelectionListener(OptionButton button) {
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.button.setSelected(this.button.m_button.getSelection());
    }
}
