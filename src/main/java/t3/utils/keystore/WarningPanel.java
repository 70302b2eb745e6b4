package t3.utils.keystore;

import org.eclipse.swt.widgets.Composite;

/**
 * The warning panel of the key store reset dialog, painted with the warning background and a
 * border by the dialog.
 */
class WarningPanel extends Composite {

    final ResetKeyStoreDialog dialog;

    WarningPanel(ResetKeyStoreDialog dialog, Composite parent, int style) {
        super(parent, style);
        this.dialog = dialog;
    }
}
