/*
 * Gives the Back control the accessible name "Back" for assistive technology.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class BackAccessible extends AccessibleAdapter {
    final PageContext owner;

    BackAccessible(PageContext owner) {
        this.owner = owner;
    }

    public void getName(AccessibleEvent event) {
        event.result = "Back";
    }
}
