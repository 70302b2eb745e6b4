/*
 * Focus listener that calls restoreFocus on the parameters tab's main tab whenever its control
 * gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class JobTabFocusListener extends FocusAdapter {

    final ParametersTab tab;

    JobTabFocusListener(ParametersTab tabP) {
        super();
        this.tab = tabP;
    }

    @Override
    public void focusGained( FocusEvent e ) {
        this.tab.mainTab.restoreFocus();
    }
}
