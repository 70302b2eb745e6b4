/*
 * Shows the user's pending shared folder invitations, with toolbar actions that accept or decline
 * all of them at once through the InvitationManager singleton. The list itself is an
 * InvitationsPanel placed in a growing area between the heading and a closing hint. The button bar
 * holds only a Close button.
 */
package app.share.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.sharing.folder.InvitationsPanel;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class JoinSharedFoldersDialog extends SettingsTrayDialog {

	public JoinSharedFoldersDialog(Shell parentShell) {
		super(parentShell);
		setCenteredSize(500, 400);
		setTitle("Join shared folders");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var dialog = (Composite) super.createDialogArea(parent);
		createBoldLabel(dialog, "You have been invited to join the following shared folders:\n");

		// The factory returns a general widget type, so the result is cast to a ToolBar to add
		// items.
		var toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(dialog);
		toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		var acceptItem = new ToolItem(toolBar, SWT.PUSH);
		// The ampersand marks A as the mnemonic letter; D plays the same role for the decline
		// item.
		acceptItem.setText("&Accept all");
		acceptItem.setImage(ImageRegistry.getImage(IconName.TickGreen));
		// The manager is called at once and the dialog stays open.
		acceptItem.addListener(SWT.Selection, event -> InvitationManager.INSTANCE.acceptAllSharedFolderInvitations());

		var declineItem = new ToolItem(toolBar, SWT.PUSH);
		declineItem.setText("&Decline all");
		declineItem.setImage(ImageRegistry.getImage(IconName.DeclineColour));
		declineItem.addListener(SWT.Selection, event -> InvitationManager.INSTANCE.declineAllSharedFolderInvitations());


		var listArea = new Composite(dialog, SWT.NONE);
		listArea.setLayout(GridLayoutBuilder.create().build());
		listArea.setLayoutData(GridDataBuilder.create().grab(true, true)
				.build());
		// The panel grabs spare space in both directions, so it takes the height left over by the
		// labels and toolbar.
		new InvitationsPanel(listArea).setLayoutData(GridDataBuilder.create().grab(true, true).build());
		createLabel(dialog, "Shared folder invites can be managed at any time through My resources pane.");
		return dialog;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Replaces the usual OK and Cancel pair with one default button labelled Close that
		// reports OK_ID.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

}
