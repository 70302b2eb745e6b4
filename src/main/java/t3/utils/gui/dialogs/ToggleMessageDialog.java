package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;

/**
 * Message dialog with a "Don't show this message again" checkbox at the left of the button bar.
 * The flag starts false and is read back through getDontShowAgain; the checkbox is wired to a
 * SelectionStateListener that receives this dialog.
 */
class ToggleMessageDialog extends MessageDialogWithContent
{

	protected boolean dontShowAgain = false;
	protected Button dontShowAgainButton;

	ToggleMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
			Function buttonLabelFunction) {

		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex, buttonLabelFunction);
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The button bar spans two columns of the dialog's grid and fills it horizontally.
		parent.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());

		dontShowAgainButton = new Button(parent, SWT.CHECK);
		dontShowAgainButton.setText("Don't show this message again");
		dontShowAgainButton.setLayoutData(GridDataBuilder.create().build());
		dontShowAgainButton.addSelectionListener(new SelectionStateListener(this));
		
		Label spacer = new Label(parent, SWT.NONE);
		// The spacer takes up the spare width, pushing the buttons added later to the right edge.
		spacer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		GridLayout gridLayout = (GridLayout)parent.getLayout();
		// Adds two columns for the checkbox and the spacer; unequal widths keep the buttons from
		// being stretched to the checkbox's width.
		gridLayout.numColumns += 2;
		gridLayout.makeColumnsEqualWidth = false;

		// Called last so the buttons are created after, and to the right of, the checkbox and
		// spacer.
		super.createButtonsForButtonBar(parent);
	}


	public boolean getDontShowAgain()
	{
		return dontShowAgain;
	}
}
