/*
 * Builds the reset dialog on top of the password dialog. The superclass builds its dialog area
 * first, so the inherited password fields already exist when this code runs. A wrapped description
 * and a tinted, bordered warning panel are then added and moved above those fields, which serve as
 * the anchor for each moveAbove call.
 */
package t3.utils.keystore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import t3.utils.keystore.dialog.PasswordDialog;
import app.utils.gui.ColorUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ResetKeyStoreDialog extends PasswordDialog {
    /**
     * Theme color looked up once when the class loads, with the RGB value as the fallback when the
     * theme has no out-of-date background. The panel, icon label, text container and warning label
     * all set it, so no child shows a different background inside the tinted box.
     */
    public static final Color warningBackground =
        Theme.getColor("out-of-date-background", ColorUtils.rgb(255, 244, 206));
    protected char[] passwordChars;

    public ResetKeyStoreDialog(Shell parentShell) {
        super(parentShell, AppInfo.getName() + " - Reset Cryptographic Key Store", "Reset");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        Label desc = new Label(container, SWT.WRAP);
        desc.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP).grab(true, false).hint(400, SWT.DEFAULT).build());
        desc.setText("You can define a new master password and reset your cryptographic key store that " +
                     AppInfo.getName() + " uses to encrypt all sensitive data.\n");

        // Children are laid out in creation order, so this label, created after the superclass
        // added the password fields, is moved ahead of them to appear first.
        desc.moveAbove(passwordFields);

        Composite warningContainer = new WarningPanel(this, container, SWT.NONE);
        warningContainer.setBackground(warningBackground);
        warningContainer.setLayout(GridLayoutBuilder.create().spacing(6, 1).margins(5, 0).columns(3).build());
        warningContainer.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
        // Redraws the border on every paint, using the theme's smooth border color or the system
        // gray when the theme defines none.
        warningContainer.addPaintListener(e ->
                SwtUtils.drawBorder(e.gc, warningContainer,
                        Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))));

        Label warningIconLabel = new Label(warningContainer, SWT.NONE);
        warningIconLabel.setBackground(warningBackground);
        warningIconLabel.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        warningIconLabel.setImage(ImageRegistry.get(IconName.Warning));

        SwtUtils.fillRow(warningContainer);

        Composite textContainer = new Composite(warningContainer, SWT.NONE);
        textContainer.setBackground(warningBackground);
        textContainer.setLayout(GridLayoutBuilder.create().spacing(5, 5).margins(5, 0).columns(3).build());
        textContainer.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        Label warningLabel = new Label(textContainer, SWT.WRAP);
        warningLabel.setBackground(warningBackground);
        warningLabel.setLayoutData(GridDataBuilder.create()
                .alignment(SWT.FILL, SWT.TOP).grab(true, false).hint(400, SWT.DEFAULT).build());
        warningLabel.setText("Resetting your cryptographic key store will delete all sensitive data " +
                "stored locally in Nimbus Workbench, such as passwords, API keys, " +
                "collection history, and incremental execution data.");
        // Runs after the description was placed, so the final order is description, warning panel,
        // then password fields.
        warningContainer.moveAbove(passwordFields);

        return container;
    }

}
