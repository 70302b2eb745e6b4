/*
 * Opens the team-sharing tutorial through the application window singleton whenever the pane's
 * help tool item is selected, whatever the pane's state.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class HelpItemListener extends SelectionAdapter {

    final ResourcesPane pane;

    HelpItemListener(final ResourcesPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        AppWindow.getInstance().openTeamSharingTutorial();
    }

}
