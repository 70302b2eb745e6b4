package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

/**
 * Header bar holding the notification switcher and the dismiss-all item.
 */

public class DismissAllBar extends Composite {

    /**
     * Creates an instance.
     *
     * @param parent The parent comp
     * @param style The styles
     */
     DismissAllBar(Composite parent, int style) {
        // Package-private, so only code in this package creates the bar.
        super(parent, style);
    }
}
