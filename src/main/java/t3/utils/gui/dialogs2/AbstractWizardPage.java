package t3.utils.gui.dialogs2;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A wizard page whose content is built by the subclass into a container the page owns, with hooks
 * for leaving and cancelling the page.
 */
public abstract class AbstractWizardPage extends WizardPage {

	protected AbstractWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().build());
		container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		createPageContent(container);
		setControl(container);
	}

	/** Builds the page's widgets into its container. */
	protected abstract void createPageContent(Composite parent);

	/** Each time the page is shown it is brought up to date with its model. */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			refresh();
		}
	}

	/** Brings the page up to date with its model; here the completion state is read again. */
	public void refresh() {
		setPageComplete(isPageComplete());
	}

	/** Whether the page's state lets the wizard finish or go on. */
	public boolean isComplete() {
		return isPageComplete();
	}

	/** Called before the wizard leaves the page; returning false keeps the page shown. */
	public boolean leavePage() {
		return true;
	}

	/** Called when the wizard is cancelled on this page; returning false keeps the wizard open. */
	public boolean cancelPage() {
		return true;
	}

	/** Whether the page has no validation error, see {@link #getValidationError()}. */
	public boolean isPageReady() {
		return getValidationError() == null;
	}

	/** The error that keeps the page from going on (the error it shows), or null when there is none. */
	public String getValidationError() {
		return getErrorMessage();
	}

	/** Whether the wizard may go on from this page, as decided by {@link #leavePage()}. */
	public boolean canProceed() {
		return leavePage();
	}

	/**
	 * Adds the page's own header at the top of parent: the title in bold, the description below it
	 * and a separator line under both.
	 */
	protected void createHeader(Composite parent, String title, String description) {
		Composite header = new Composite(parent, SWT.NONE);
		header.setLayout(GridLayoutBuilder.create().margins(15, 10).build());
		header.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Label titleLabel = new Label(header, SWT.NONE);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setText(title == null ? "" : title);

		Label descriptionLabel = new Label(header, SWT.WRAP);
		descriptionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		descriptionLabel.setText(description == null ? "" : description);

		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataBuilder.create().grab(true, false).build());
	}

	/** Shows message as the page's error. */
	protected void showError(String message) {
		setErrorMessage(message);
	}

	/** Whether the page shows an error from an earlier selection. */
	protected boolean hasSelection() {
		return getErrorMessage() != null;
	}

	/** Removes the error of an earlier selection. */
	protected void clearSelection() {
		setErrorMessage(null);
	}
}
