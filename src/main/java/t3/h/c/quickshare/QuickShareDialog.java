/*
 * Shares one resource with the people typed into a text field. On OK it builds a share request
 * from the resource and the parsed recipients, and asks for confirmation first when the resource
 * is a connection. It then sends the request under a busy cursor and waits for the result. The
 * controls stay disabled while this runs: a failure shows a warning and re-enables them, and a
 * success closes the dialog. Opening the dialog and each send outcome are reported to analytics.
 */
package t3.h.c.quickshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.mongodb.app.TaskRunner;
import t3.sharing.AppContext;
import t3.sharing.ConnectionCheckDialog;
import app.sharing.QuickShareRequest;
import t3.sharing.Recipient;
import app.sharing.ResourceNode;
import t3.sharing.service.InvitationService;
import t3.utils.analytics.Analytics;
import app.utils.connman.ConnectionInfoBase;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class QuickShareDialog extends SettingsTrayDialog {
    private final ResourceNode resource;
    private Text emailField;
    private QuickShareRequest session;
    private ArrayList recipients;
    public QuickShareDialog(Shell shell, ResourceNode resourceNode) {
        super(shell);
        resource = resourceNode;
        setCenteredSize(500, -1);
        setTitle("Quick Share " + resourceNode.getNodeType().getDescription());
        // The open event is logged in the constructor, before any controls are created.
        Analytics.INSTANCE.logQuickShareInvitationOpened(resourceNode.getType2());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // create a composite with standard margins and spacing
        Composite composite = (Composite)super.createDialogArea(parent);
        createBoldLabel(composite, "Share resource: " + resource.getName());
        createLabel(composite, "Please type the email addresses of the users you would like to share this resource\n" +
                "with separated by commas or line breaks. You will receive a notification once they\n" +
                "receive and accept the file.\n");
        emailField = WidgetFactory2.TEXT.createText(composite);
        // The field grabs space in both directions, so it fills the area below the labels.
        emailField.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        return composite;
    }

    private void setControlsEnabled(boolean enabled) {
        emailField.setEnabled(enabled);
        getButton(IDialogConstants.OK_ID).setEnabled(enabled);
        getButton(IDialogConstants.CANCEL_ID).setEnabled(enabled);
    }

    @Override
    protected void okPressed() {
        // Each OK press builds a fresh request, so a retry after a failure sends the current field
        // text.
        session = new QuickShareRequest();
        session.setMetadata(new AppContext());
        session.setResourceChoice(resource.newInstance());
        TreeSet<String> uniqueEmails = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // Example: the text " ann, Bob\nANN " is stripped and split on runs of commas and
        // whitespace into ann, Bob and ANN. The case-insensitive set rejects ANN as a repeat of
        // ann, leaving two recipients. An empty field yields one empty token, which the filter
        // drops, so the list is empty.
        recipients = Arrays.stream(emailField.getText().strip().split("[,\\s]+")).filter(Predicate.not(String::isEmpty)).filter(uniqueEmails::add).map(Recipient::new).collect(Collectors.toCollection(ArrayList::new));
        session.setRecipients(recipients);
        // The controls are disabled before confirmation and sending, so no second OK or Cancel can
        // start while this press is handled.
        setControlsEnabled(false);
        // The connection check reads the resource back from the request, which holds
        // resource.newInstance(), not the dialog's own node.
        ResourceNode resolvedResource = session.getResourceChoice();
        if (resolvedResource instanceof ConnectionInfoBase) {
            // the resource is a connection: the user has to confirm it first
            ConnectionInfoBase connection = (ConnectionInfoBase)resolvedResource;
            // Any result other than OK from the confirmation dialog aborts the send and restores
            // the controls.
            if (new ConnectionCheckDialog(getShell(), Collections.singletonList(connection)).open() != Window.OK) {
                // dialog was cancelled
                setControlsEnabled(true);
                return;
            }
        }
        AtomicBoolean invitationSent = new AtomicBoolean();
        // showWhile keeps the UI thread busy until runAndWait returns, and the AtomicBoolean
        // carries the send result out of the lambda.
        BusyIndicator.showWhile(getShell().getDisplay(), () -> TaskRunner.runAndWait(() -> invitationSent.set(InvitationService.send(session))));
        if (!invitationSent.get()) {
            DialogUtils.showWarning(getShell(), "Quick Share resource", "Resource could not be quick-shared. Please try again later.");
            // The reported count is the deduplicated recipient count.
            Analytics.INSTANCE.logOnQuickShareInvitationSent(resource.getType2(), recipients.size(), false);
            setControlsEnabled(true);
        } else {
            Analytics.INSTANCE.logOnQuickShareInvitationSent(resource.getType2(), recipients.size(), true);
            // Only a successful send closes the dialog, through the default OK handling.
            super.okPressed();
        }
    }

    @Override
    protected Point getInitialSize() {
        Point size = super.getInitialSize();
        // The computed size is replaced by a fixed 497 by 285, scaled for display density.
        size.x = SwtUtils.scaleX(497);
        size.y = SwtUtils.scaleY(285);
        return size;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Rectangle appBounds = getParentShell().getBounds();
        // Example: a parent at x 100 with width 1000 and a dialog width of 500 give x = (1000 -
        // 500) / 2 + 100 = 350.
        int x = (appBounds.width - initialSize.x) / 2 + appBounds.x;
        int y = (appBounds.height - initialSize.y) / 2 + appBounds.y;
        return new Point(x, y);
    }

    @Override
    protected boolean isResizable() {
        return false;
    }
}
