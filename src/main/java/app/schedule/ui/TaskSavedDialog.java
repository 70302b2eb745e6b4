/*
 * Builds a two-column dialog with the system information icon beside a message. Its button bar
 * holds Close and Open Task Viewer, ordered by platform.
 */
package app.schedule.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * This dialog shows up whenever a new Task has been saved.
 */
public class TaskSavedDialog
	extends BaseDialog {

	public TaskSavedDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		// The title is set after super.create because the shell only exists once create has built
		// it.
		getShell().setText("Task saved");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// The icon goes in the first column and the message in the second. Only the message grabs
		// extra width.
		container.setLayout(GridLayoutBuilder.newLayout().columns(2).margins(10, 10).build());

		Image icon = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
		var iconLabel = new Label(container, SWT.NONE);
		iconLabel.setImage(icon);
		iconLabel.setLayoutData(GridDataBuilder.newLabelData().align(SWT.BEGINNING, SWT.CENTER).indent(10, 0).build());

		var infoLabel = new Label(container, SWT.NONE);
		infoLabel.setText("Your Task was saved successfully.\n\nWould you like to open the Task Viewer now?");
		infoLabel.setLayoutData(GridDataBuilder.newLabelData().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).build());
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// On Windows, Open Task Viewer comes before Close; elsewhere it comes after. In both cases
		// it is the default button and reports OK_ID when pressed.
		final boolean isWindows = Platform.isWindows();
		if (isWindows) {
			createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		if (!isWindows) {
			createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
		}
	}

}
