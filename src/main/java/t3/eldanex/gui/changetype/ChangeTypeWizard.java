package t3.eldanex.gui.changetype;

import org.eclipse.jface.wizard.Wizard;

import t3.eldanex.gui.reschema.ScanSettings;

/**
 * Wizard with the single {@link ScanMethodPage}, used wherever the scan method of a source is
 * chosen. The page works on a copy of the given settings, so they stay unchanged when the wizard
 * is cancelled; {@link #getChangeSet()} holds the choice.
 */
public class ChangeTypeWizard extends Wizard {
	private final ScanSettings changeSet;
	private final ScanMethodPage scanPage;

	public ChangeTypeWizard(String title, boolean allowDoNotScan, boolean allowQuickScan, boolean allowCustomSampling,
			ScanSettings settings) {
		setWindowTitle(title);
		this.changeSet = ScanSettings.fromMap(settings.toMap());
		this.scanPage = new ScanMethodPage(changeSet, allowDoNotScan, allowQuickScan, allowCustomSampling);
	}

	@Override
	public void addPages() {
		addPage(scanPage);
	}

	@Override
	public boolean performFinish() {
		return scanPage.isPageComplete();
	}

	/** The chosen scan settings. */
	public ScanSettings getChangeSet() {
		return changeSet;
	}
}
