package t3.utils.gui.dialogs2;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * A wizard page whose control is a composite laid out by {@link #createLayout()} and filled by
 * {@link #buildLayout(Composite)}; {@link #refresh()} runs each time the page is shown.
 */
public abstract class BaseWizardPage extends WizardPage
{
	protected BaseWizardPage(String pageName)
	{
		super(pageName);
	}

	@Override
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(createLayout().build());
		buildLayout(container);
		setControl(container);
	}

	protected abstract GridLayoutBuilder createLayout();

	protected abstract void buildLayout(Composite parent);

	/**
	 * Brings the page up to date with the state of the wizard; called whenever the page is shown.
	 */
	public abstract void refresh();

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
			refresh();
	}

	/**
	 * True while this page is the one the wizard shows.
	 */
	public boolean isPageVisible()
	{
		return isCurrentPage();
	}
}
