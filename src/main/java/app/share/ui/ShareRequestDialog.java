/*
 * Shows an incoming quick share request in a fixed-size dialog: a bold heading and a prompt naming
 * the sender, then a bordered details panel built from the request's resource node, then Accept,
 * Decline and Cancel buttons. The caller reads the outcome from the return code: Decline sets its
 * code and closes the dialog here, while Accept and Cancel go through the inherited button
 * handling. The details depend on the request's connection type: database connections add server
 * and security lines, and bookmarks add a query preview.
 */
package app.share.ui;

import java.time.Instant;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.bookmarks.PreviewPanel;
import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.ConnectionType;
import app.sharing.QuickShareRequest;
import app.sharing.ResourceNode;
import app.utils.connman.ConnectionInfoBase;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.time.TimeFormatter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ShareRequestDialog extends SettingsTrayDialog
{

	/**
	 * Accept equals JFace's OK_ID (0), so the inherited handling treats it as the OK button;
	 * Decline uses -1, which the base Dialog does not recognise, so it needs its own branch in
	 * buttonPressed.
	 */
	public static final int ACCEPT_CODE = 0;
	public static final int DECLINE_CODE = -1;

	private final QuickShareRequest request;

	protected ShareRequestDialog(Shell parentShell, QuickShareRequest request)
	{
		super(parentShell);
		this.request = request;

		setTitle("Receive Quick Share");
		setCenteredSize(500, -1);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		dialogArea.setLayoutData(GridDataBuilder.builder().grab(true, true).build());

		createBoldLabel(dialogArea, String.format("Review resource: %s", request.getName()));
		createLabel(dialogArea, String.format("%s would like to share the resource \"%s\" with you. Would you like to save this resource or dismiss the request?",
				request.getSender().getDisplayName(), request.getName()));

		addDetails(dialogArea);

		return dialogArea;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, ACCEPT_CODE, "Accept", false);
		createButton(parent, DECLINE_CODE, "Decline", false);
		// Cancel is the default button, so pressing Enter dismisses the request without accepting
		// or declining it.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	@Override
	protected boolean isResizable()
	{
		return false;
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == DECLINE_CODE)
		{
			// If the Decline option is selected, then the return code is set to decline,
			// and the dialog is then closed by this code itself
			setReturnCode(DECLINE_CODE);
			close();
		}
		else
		{
			// Accept and Cancel are left to the inherited handling.
			super.buttonPressed(buttonId);
		}
	}

	private void addDetails(Composite parent)
	{
		ResourceNode resourceChoice = request.getResourceChoice();
		Instant uploadTime = request.getCreatedInstant();
		Instant modifyTime = resourceChoice.getLastUsed();
		ConnectionType resourceType = request.getResourceType();

		// Two columns: the resource icon on the left and a stacked column of text lines on the
		// right.
		Composite detailsRoot = new Composite(parent, SWT.BORDER);
		detailsRoot.setLayoutData(GridDataBuilder.builder().grab(true, true).build());
		detailsRoot.setLayout(GridLayoutBuilder.builder().columns(2).build());

		Label icon = createLabel(detailsRoot, "");
		icon.setLayoutData(GridDataBuilder.defaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, true).build());
		icon.setImage(ImageRegistry.get(resourceChoice.getIcon()));

		Composite sideContainer = new Composite(detailsRoot, SWT.NONE);
		sideContainer.setLayout(GridLayoutBuilder.nestedBuilder().build());
		sideContainer.setLayoutData(GridDataBuilder.builder().span(1, 1).grab(true, true).build());

		createLabel(sideContainer, "Type: " + resourceChoice.getNodeType().getDescription());

		// Server and security lines are added only for MongoDB and SQL requests whose node really
		// is a ConnectionInfoBase, so the cast below cannot fail.
		if ((resourceType == ConnectionType.MONGODB_CONNECTION || resourceType == ConnectionType.SQL_CONNECTION)
				&& resourceChoice instanceof ConnectionInfoBase)
		{
			ConnectionInfoBase info = (ConnectionInfoBase) resourceChoice;
			createLabel(sideContainer, "DB Server: " + info.getServer());
			String security = info.getSecurity();
			// An empty security string is shown as none.
			createLabel(sideContainer, "Security: " + (security.isEmpty() ? "none" : security));
		}

		// A missing upload or last-used time prints [unknown] instead of a formatted time; the
		// Last modified line shows the node's last-used instant.
		createLabel(sideContainer, "Uploaded on: " + (uploadTime == null ? "[unknown]" : TimeFormatter.format(uploadTime)));
		createLabel(sideContainer, "Last modified: " + (modifyTime == null ? "[unknown]" : TimeFormatter.format(modifyTime)));

		if (resourceType == ConnectionType.BOOKMARK)
		{
			SwtUtils.addSeparator(sideContainer);

			createLabel(sideContainer, "Query preview:");

			Composite previewComposite = new Composite(sideContainer, SWT.NONE);
			previewComposite.setLayoutData(GridDataBuilder.builder().grab(true, true).build());
			previewComposite.setLayout(GridLayoutBuilder.nestedBuilder().build());

			PreviewPanel previewPanel = new PreviewPanel(previewComposite, SWT.BORDER);
			// Relies on a bookmark request's node being an AbstractHistoryItem.
			previewPanel.showItem((AbstractHistoryItem) resourceChoice);
		}

	}

}
