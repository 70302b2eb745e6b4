/*
 * Option panel with one checkbox, ticked by default, for turning off the cursor idle timeout
 * during export; the panel's hover hint explains the setting to the user.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class CursorTimeoutOptionPanel extends Composite {

    private Button cursorTimeoutButton;

    public CursorTimeoutOptionPanel(Composite parent, int style) {
        super(parent, style);
        buildControls();

    }

    private void buildControls() {
        setLayout(GridLayoutBuilder.createPlain().columns(2).build());
        setLayoutData(GridDataBuilder.createBasic().build());
        cursorTimeoutButton = new Button(this, SWT.CHECK);
        cursorTimeoutButton.setText("Disable cursor timeout");
        cursorTimeoutButton.setSelection(true);
        SwtUtils.addHint(this, "Disables MongoDB idle cursor timeout. This ensures a cursor never times out in the middle of an operation.\n(Uncheck this if you encounter issues with zombie cursors after exporting)", 200);
    }

    /**
     * True while the box is ticked, which is the initial state.
     */
    public boolean isCursorTimeoutDisabled() {
        return cursorTimeoutButton.getSelection();
    }
}
