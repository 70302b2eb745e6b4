/*
 * Resizable JFace dialog that holds a ProxySettingsPage under a bold network header, between two
 * separators. On OK the page is validated first. A non-null result is shown as an error and the
 * dialog stays open. Otherwise the page saves, the application preferences are written and the
 * dialog closes. Any exception is logged and shown, and the dialog stays open.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.preferences.AppPreferences;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.collectionview.prefs.ProxySettingsPage;
import t3.utils.gui.license.profile.PreferenceCategory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ProxySettingsDialog extends TrayDialog implements DialogHandle {
    private ProxySettingsPage editor;

    ProxySettingsDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        var dialogArea = new Composite(parent, SWT.NONE);
        dialogArea.setLayout(GridLayoutBuilder
                .create()
                .margins(20, 10)
                .spacing(0, 15)
                .build()
        );
        dialogArea.setLayoutData(GridDataBuilder
                .create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );

        var header = new Composite(dialogArea, SWT.NONE);
        header.setLayout(GridLayoutBuilder
                .create()
                .spacing(30, 0)
                .extendedMargins(0, 0, 0, 5)
                .build()
        );
        header.setLayoutData(GridDataBuilder
                .create()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );

        var headerLbl = new Label(header, SWT.NONE);
        headerLbl.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        headerLbl.setLayoutData(GridDataBuilder.create().build());
        headerLbl.setText(PreferenceCategory.NETWORK.getDisplayString());

        SwtUtils.addSeparator(dialogArea);

        var sysProps = new Composite(dialogArea, SWT.NONE);
        sysProps.setLayout(GridLayoutBuilder.create().build());
        sysProps.setLayoutData(GridDataBuilder
                .create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );
        editor = new ProxySettingsPage(sysProps);
        // The returned composite is not used; only the call's effect on the page matters here.
        editor.getComposite();

        SwtUtils.addSeparator(dialogArea);
        return dialogArea;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Point getInitialSize() {
        // The 750 x 700 starting size is passed through SwtUtils scaling for the display.
        return new Point(SwtUtils.scaleX(750), SwtUtils.scaleY(700));
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Network proxy settings");
    }

    /**
     * Shows the entry's title and description as an error, then runs its optional action.
     */
    private void handleResult(MenuEntry entry) {
        DialogUtils.showError(getShell(), entry.title, entry.description);
        if (entry.action != null) {
            entry.action.run();
        }
    }

    @Override
    protected void okPressed() {
        try {
            // Validation runs before anything is saved, so invalid input writes nothing. The
            // application preferences are saved after the page, and super.okPressed closes the
            // dialog only after both succeed.
            var res = editor.validate();
            if (res != null) {
                handleResult(res);
                return;
            }
            editor.save();
            AppPreferences.getInstance().save();
            super.okPressed();
        } catch (Exception e) {
            Logger.error(e);
            DialogUtils.showError(getShell(), "Error", e);
        }
    }

}
