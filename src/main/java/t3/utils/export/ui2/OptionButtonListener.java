/*
 * Passes the option button it was built for to the target's applyOption on each selection, so one
 * target can serve several buttons through separate listener instances.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionButtonListener extends SelectionAdapter {

    final OptionTarget target;
    final app.utils.gui.OptionButton option;

    OptionButtonListener(OptionTarget target, app.utils.gui.OptionButton option) {
        this.target = target;
        this.option = option;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        target.applyOption(option);

    }
}
