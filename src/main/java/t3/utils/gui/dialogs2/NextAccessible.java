/*
 * Gives the Next control the accessible name "Next" for assistive technology.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class NextAccessible extends AccessibleAdapter {
    final PageContext owner;

    NextAccessible(PageContext owner) {
        this.owner = owner;
    }

    public void getName(AccessibleEvent event) {
        event.result = "Next";
    }
}
