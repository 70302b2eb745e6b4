/*
 * Presents scan methods as radio options: quick, full, custom sampling and skip. Each option
 * writes its mode, and where relevant a document count, into the shared ScanSettings, then asks
 * the wizard container to update its buttons, which re-runs isPageComplete. The custom panel holds
 * a mode combo and a count spinner, and is enabled only while the custom option is chosen. refresh
 * restores the radio selection from the saved settings, or picks a default and writes it back when
 * no mode is saved.
 */
package t3.eldanex.gui.changetype;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.gui.reschema.ChangeMode;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.AppInfo;
import t3.utils.export.wizard.ExportWizard;
import t3.utils.export.gui.wizard.options.ExportOption;
import t3.utils.export.gui.wizard.options.OptionPanel;
import t3.utils.export.gui.wizard.options.RadioOption;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import app.utils.gui.EnumComboBox;

/**
 * Wizard page for selecting the scanning method to use for destination
 */
public class ScanMethodPage extends AbstractWizardPage {
	/**
	 * Scan options
	 */
	private final ScanSettings options;
	/**
	 * Whether to offer the option to skip scanning altogether
	 */
	private final boolean offerDoNotScan;
	/**
	 * Whether to offer the quick scan option
	 */
	private final boolean offerQuickScan;
	/**
	 * Whether to offer the custom scan option
	 */
	private final boolean offerCustomScan;
	/**
	 * Option to scan only first few documents
	 */
	private RadioOption quickScanOption = null;
	/**
	 * Option to scan a custom selection of documents
	 */
	private RadioOption customScanOption;
	/**
	 * Panel for the custom scanning options
	 */
	private Composite customPanel = null;
	/**
	 * Scanning method options
	 */
	EnumComboBox customMethodCombo;
	/**
	 * Spinner for the number of documents to sample
	 */
	Spinner customCountSpinner;
	/**
	 * Option to scan whole collection
	 */
	RadioOption fullScanOption;
	/**
	 * Option to skip scanning altogether
	 */
	private RadioOption doNotScanOption = null;

	/**
	 * Instantiates a new page
	 *
	 * @param settings          The settings to operate on
	 * @param allowDoNotScan    true to show the option to skip scanning
	 * @param allowQuickScan    true to show the "quick scan" options
	 * @param allowCustomSampling true to show the "custom scan" options
	 */
	public ScanMethodPage(final ScanSettings settings,
			boolean allowDoNotScan, boolean allowQuickScan, boolean allowCustomSampling) {
		super("scanPage");
		setTitle("Scan method");
		setDescription("Select the method " + AppInfo.getName() + " should use to scan documents");
		this.options = settings;
		this.offerDoNotScan = allowDoNotScan;
		this.offerQuickScan = allowQuickScan;
		this.offerCustomScan = allowCustomSampling;
	}

	@Override
	public void createPageContent(Composite parent) {
		getShell().setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		parent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());

		createHeader(parent, getTitle(), getDescription());

		OptionPanel panel = new OptionPanel(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		// Quick scan fixes the count at 200. Selecting it disables the custom panel, if one
		// exists.
		if (this.offerQuickScan) {
			this.quickScanOption = new RadioOption(panel,
					new ExportOption("Quick scan", ("" + //
							AppInfo.getName() + " will scan the first 200 documents in the selected source.\n" + //
							"The scan will be short but it may not be able to discover the complete schema.")));
			this.quickScanOption.addSelectionListener(option -> {
				if (this.customPanel != null) {
					SwtUtils.setEnabledRecursive(this.customPanel, false);
				}
				this.options.setScanMode(ChangeMode.QUICK);
				this.options.setNumDocsToScan(200);
				getWizard().getContainer().updateButtons();
			});
		}

		this.fullScanOption = new RadioOption(panel,
				new ExportOption("Full scan", ("" + //
						AppInfo.getName() + " will scan all documents in the selected source.\n" + //
						"This scan might take a while, but it will discover the complete schema.")));
		this.fullScanOption.addSelectionListener(option -> {
			if (this.customPanel != null) {
				SwtUtils.setEnabledRecursive(this.customPanel, false);
			}
			// Full scan leaves numDocsToScan at whatever value it already held.
			this.options.setScanMode(ChangeMode.FULL);
			getWizard().getContainer().updateButtons();
		});

		if (this.offerCustomScan) {
			this.customScanOption = new RadioOption(panel,
					new ExportOption("Custom", ("" +//
							AppInfo.getName() + " will scan documents in the source according to the option you selected.\n" +//
							"This gives you finer control over which documents to scan.")));
			this.customPanel = new Composite(panel, SWT.NONE);
			this.customPanel.setLayout(GridLayoutBuilder.fillDefaults().columns(3).equalWidth(false).margins(0, 0).extendedMargins(14, 0, 0, 0).create());
			this.customPanel.setLayoutData(GridDataBuilder.fillDefaults().create());
			
			// The combo offers only FIRST, LAST and RANDOM. Its listener writes the chosen mode
			// straight into the settings.
			this.customMethodCombo = new EnumComboBox(this.customPanel,
					Arrays.asList(new ChangeMode[] { ChangeMode.FIRST, ChangeMode.LAST, ChangeMode.RANDOM }),
					(Function<ChangeMode, String>) Enum::name);
			this.customMethodCombo.addValueListener((Consumer<ChangeMode>) selection -> {
				this.options.setScanMode(selection);
				getWizard().getContainer().updateButtons();
			});
			
			// The range 1 to 10000 keeps the count positive, which the sampling-mode check in
			// isPageComplete requires.
			this.customCountSpinner = new Spinner(this.customPanel, SWT.BORDER);
			this.customCountSpinner.setMinimum(1);
			this.customCountSpinner.setMaximum(10000);
			this.customCountSpinner.setIncrement(1);
			this.customCountSpinner.setLayoutData(GridDataBuilder.fillDefaults().hint(50, -1).create());
			// This listener fires on every value change, including the setSelection call in
			// refresh, so the settings follow the spinner.
			this.customCountSpinner.addModifyListener(ev -> {
				this.options.setNumDocsToScan(customCountSpinner.getSelection());
				getWizard().getContainer().updateButtons();
			});
			Label label = new Label(this.customPanel, SWT.NONE);
			label.setText("documents");
			// The panel starts disabled. Only selecting the custom option enables it again.
			SwtUtils.setEnabledRecursive(this.customPanel, false);
			// Selecting custom copies the current combo value and spinner count into the settings,
			// so they match what the panel shows.
			this.customScanOption.addSelectionListener(option -> {
				SwtUtils.setEnabledRecursive(this.customPanel, true);
				this.options.setScanMode((ChangeMode) this.customMethodCombo.getSelectedValue());
				this.options.setNumDocsToScan(this.customCountSpinner.getSelection());
				getWizard().getContainer().updateButtons();
			});
		}

		// "do not scan" option
		if (this.offerDoNotScan) {
			this.doNotScanOption = new RadioOption(panel,
					new ExportOption("Do not scan", ("" + //
							AppInfo.getName() + " will not scan any documents in the selected source.\n" +//
							"This keeps the current schema untouched.")));
			doNotScanOption.addSelectionListener(option -> {
				if (customPanel != null) {
					SwtUtils.setEnabledRecursive(customPanel, false);
				}
				this.options.setScanMode(ChangeMode.DO_NOT_SCAN);
				getWizard().getContainer().updateButtons();
			});
		}
	}

	@Override
	public boolean isPageComplete() {
		// The page is incomplete when it is not the current page or when no mode has been chosen
		// yet.
		if (!isCurrentPage() || this.options.getScanMode() == null) {
			return false;
		}
		// The sampling modes also need a positive count.
		if (this.options.getScanMode().equals(ChangeMode.FIRST)
				|| this.options.getScanMode().equals(ChangeMode.RANDOM)
				|| this.options.getScanMode().equals(ChangeMode.LAST)) {
			// A sampling mode needs a count above zero. For example, FIRST with 0 documents leaves
			// the page incomplete.
			return this.options.getNumDocsToScan() > 0;
		} else {
			return true;
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		IWizard wiz = getWizard();

		// In an ExportWizard, the quick option follows isAppendEnabled and the custom option and
		// panel follow isReplaceEnabled. Setting exclude removes a hidden control from the grid,
		// and layout(true, true) reflows the panel.
		if (wiz instanceof ExportWizard) {
			ExportWizard destWiz = (ExportWizard) wiz;
			quickScanOption.setEnabled(destWiz.isAppendEnabled());
			quickScanOption.setVisible(destWiz.isAppendEnabled());
			quickScanOption.getContainerLayoutData().exclude = !destWiz.isAppendEnabled();
			customScanOption.setEnabled(destWiz.isReplaceEnabled());
			customScanOption.setVisible(destWiz.isReplaceEnabled());
			customScanOption.getContainerLayoutData().exclude = !destWiz.isReplaceEnabled();
			customPanel.setVisible(destWiz.isReplaceEnabled());
			((GridData) customPanel.getLayoutData()).exclude = !destWiz.isReplaceEnabled();
			customPanel.getParent().layout(true, true);
		}

		// A saved mode is restored to its radio when the wizard is a ChangeTypeWizard or the
		// current page is a ScanMethodPage.
		if ((wiz instanceof ChangeTypeWizard || wiz.getContainer().getCurrentPage() instanceof ScanMethodPage)
				&& this.options.getScanMode() != null) {
			ChangeMode mode = this.options.getScanMode();
			switch (mode) {
				case QUICK:
					this.quickScanOption.setSelected(true);
					break;
				case FULL:
					this.fullScanOption.setSelected(true);
					this.fullScanOption.focus();
					break;
				// The do-not-scan radio is only selected if it was offered.
				case DO_NOT_SCAN:
					if (this.doNotScanOption != null) {
						this.doNotScanOption.setSelected(true);
					}
					break;
				case FIRST:
				case LAST:
				case RANDOM:
				// Any mode not listed above falls through to the custom option.
				default:
					// FIRST, LAST, RANDOM and any other mode restore the combo and spinner from
					// the settings and enable the custom panel.
					this.customScanOption.setSelected(true);
					this.customScanOption.focus();
					this.customMethodCombo.setSelectedValue(mode);
					this.customCountSpinner.setSelection(this.options.getNumDocsToScan());
					SwtUtils.setEnabledRecursive(this.customPanel, true);
					break;
			}
		} else {
			// With no saved mode, quick scan is the default when it exists and is enabled, and
			// full scan otherwise. The default is also written into the settings.
			if (this.quickScanOption != null && this.quickScanOption.isEnabled()) {
				this.quickScanOption.setSelected(true);
				this.options.setScanMode(ChangeMode.QUICK);
				this.options.setNumDocsToScan(200);
			} else {
				this.fullScanOption.setSelected(true);
				this.options.setScanMode(ChangeMode.FULL);
			}
		}
	}
}
