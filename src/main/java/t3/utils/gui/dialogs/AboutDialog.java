package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Platform;
import app.utils.gui.SharedImages;
import app.utils.gui.SectionPanelFactory;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class AboutDialog extends Dialog {
	protected Shell shell;

	/**
	 * Built once from the application name plus a fixed suffix, then used for both the window
	 * title and the product label.
	 */
	private final String productTitle = AppInfo.getName() + " for MongoDB";
	private final String appVersion;
	private final Image logoImage;

	public AboutDialog(final Shell parentShell, final String appVersion) {
		super(parentShell);

		this.appVersion = appVersion;
		// The "mac" icon folder is used only on macOS; every other platform gets the "windows"
		// folder. The image is loaded here so createAboutPage can hand it straight to its label.
		logoImage = SharedImages.loadImage("t3/eldanex/icons/" + (Platform.isMac() ? "mac" : "windows") + "/256.png");
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("About " + productTitle);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite dialogArea = (Composite)super.createDialogArea(parent);
		// Replaces the layout of the composite made by the superclass, adding 10-pixel margins
		// around the tab folder.
		dialogArea.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).create());

		final ControlTabFolder tabFolder = new ControlTabFolder(dialogArea, false);
		tabFolder.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());

		// The order of the addTab calls sets the tab order, so About is the first tab.
		tabFolder.addTab("About", createAboutPage(tabFolder));
		tabFolder.addTab("License Agreement", createLicensePage(tabFolder));

		return dialogArea;
	}

	/**
	 * Not resizable, so the size from getInitialSize is the size the window keeps.
	 */
	protected boolean isResizable() {
		return false;
	}

	private Composite createAboutPage(final Composite parent) {
		final Composite aboutComposite = new Composite(parent, SWT.NONE);
		aboutComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).create());

		final Label imageLabel = new Label(aboutComposite, SWT.NONE);
		imageLabel.setImage(logoImage);
		imageLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.FILL).create());

		final Label productLabel = new Label(aboutComposite, SWT.CENTER | SWT.WRAP);
		productLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.BOTTOM).create());
		// Each "&" is doubled because an SWT label treats a single "&" as a mnemonic marker and
		// would hide it; the version follows after one space.
		productLabel.setText(Strings.nullToEmpty(productTitle).replaceAll("&", "&&") + " " + appVersion);

		final Link copyright = new Link(aboutComposite, SWT.NONE);
		// A Link widget draws only the part inside the anchor tag as clickable. Selecting it is
		// handled by AboutLinkListener, not by following the href.
		copyright.setText("© 2025 Acme Widgets Inc. <a href=\"#internal-link\">" + ApplicationLinks.LINK_LABEL + "</a>");
		copyright.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).create());
		copyright.addSelectionListener(new AboutLinkListener(this));

		return aboutComposite;
	}

	private Composite createLicensePage(final Composite parent) {
		final Composite licensePage = new Composite(parent, SWT.NONE);
		licensePage.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// Two columns of unequal width; SectionPanelFactory adds the license content to this page.
		licensePage.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).create());
		SectionPanelFactory.getInstance().fillLicensePanel(licensePage);
		return licensePage;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// OK is the only button and the default, so Enter closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		// The height is 450 on macOS and 475 elsewhere, and the width is 600. Both go through
		// SwtUtils scaling before use.
		final int defaultHeight = Platform.isMac() ? 450 : 475;
		return new Point(SwtUtils.scaleX(600), SwtUtils.scaleY(defaultHeight));
	}
}
