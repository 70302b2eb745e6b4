/*
 * A resizable dialog with one choice: show or hide the incremental execution panel for export
 * units. The flag starts from the constructor and is read back through isShowIncremental after the
 * dialog closes. Each radio button is wired to its own listener class that receives the dialog.
 * Without the PYLO feature, an info box with a sales link is added and the flag is forced off
 * before the buttons are built.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Feature;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * This dialog allows configuring migration options.
 */
public class MigrationOptionsDialog extends Dialog
{
	/**
	 * Seeds the radio buttons and is returned by isShowIncremental; it is forced to false when the
	 * PYLO feature is missing.
	 */
	boolean showIncremental;
	boolean hasIncrementalConfig;

	public MigrationOptionsDialog(Shell parent, boolean showIncremental, boolean showPanel)
	{
		super(parent);

		this.showIncremental = showIncremental;
		this.hasIncrementalConfig = showPanel;
	}

	public boolean isShowIncremental()
	{
		return showIncremental;
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// The title is set here, once the shell exists and before the base class builds the
		// contents.
		getShell().setText("Migration options");
		return super.createContents(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutBuilder.create().margins(15, 15, 5, 25).spacing(SWT.DEFAULT, 10).build());
		comp.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).hint(400, SWT.DEFAULT).build());

		Label sectionvalidation = new Label(comp, SWT.NONE);
		sectionvalidation.setText("Incremental Execution");
		sectionvalidation.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		if (!AppInfo.hasFeature(Feature.PYLO))
		{
			Group group = new Group(comp, SWT.NONE);
			group.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).build());
			group.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());


			Label icon = new Label(group, SWT.NONE);
			icon.setText("");
			icon.setImage(ImageRegistry.getImage(IconName.Info));
			icon.setLayoutData(GridDataBuilder.create().align(4, 128).build());

			Link text = new Link(group, SWT.WRAP);
			text.setText("Incremental execution is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at "
					+ ApplicationLinks.SALES.getLink() + ".");
			SwtUtils.enableBrowserLinks(text);
			text.setLayoutData(GridDataBuilder.createWrapping().align(4, 1).grab(true, false).build());

			// Reset before the radio buttons read it, so without the feature "Hide" starts
			// selected.
			showIncremental = false;
		}

		Label description = new Label(comp, SWT.WRAP);
		description.setText(
				"Show Incremental Execution panel for each export unit. Having it hidden will disable the feature.");
		description.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

		Button button1 = new Button(comp, SWT.RADIO);
		button1.setText("Show Incremental Execution");
		button1.setSelection(showIncremental);

		Button button2 = new Button(comp, SWT.RADIO);
		button2.setText("Hide Incremental Execution");
		button2.setSelection(!showIncremental);

		button1.addSelectionListener(new IncrementalExecutionListener(this));

		// The hide listener also receives both buttons, while the show listener gets only the
		// dialog.
		button2.addSelectionListener(new IncrementalExecutionToggle(this, button2, button1));

		return comp;
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}
}
