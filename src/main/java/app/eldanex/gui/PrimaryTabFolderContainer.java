package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

/**
 * The main window's tab folder container: the tabs docked in the main window, saved and restored
 * as the "PrimaryDTabFolderComposite" section of the session.
 */
public class PrimaryTabFolderContainer extends TabFolderContainer implements Stateful
{
	static final String TYPE = "PrimaryDTabFolderComposite";

	private final AppWindow appWindow;

	PrimaryTabFolderContainer(Composite parent, AppWindow appWindow)
	{
		super(parent, folder -> {
		});
		this.appWindow = appWindow;
		createRootFolder();
	}

	/**
	 * Tabs were added, removed or moved: the window title follows the active tab.
	 */
	@Override
	public void notifyChanged()
	{
		updateUi(false, false);
	}

	@Override
	protected Shell getWindowShell()
	{
		return appWindow.getShell();
	}

	/**
	 * Shows the active tab's title in the window title, marked with a star while it has unsaved
	 * changes.
	 */
	@Override
	public void updateUi(boolean createEditorArea, boolean editorDirty)
	{
		Shell shell = getWindowShell();
		if (shell.isDisposed())
			return;
		ButtonCallbacks item = getActiveTabItem();
		String title = app.utils.AppInfo.getName();
		if (item != null && !item.isDisposed())
			title = (editorDirty ? "*" : "") + item.getText() + " - " + title;
		shell.setText(title);
	}

	@Override
	public boolean isMainWindow()
	{
		return true;
	}

	@Override
	public StatefulFactory getFactory()
	{
		return new PrimaryTabFolderFactory();
	}

	@Override
	public String getTabType()
	{
		return TYPE;
	}

	/**
	 * The main tab folder is built by the main window itself; restoring it puts the saved tabs
	 * into the existing one.
	 */
	static class PrimaryTabFolderFactory extends StatefulFactory
	{
		@Override
		public String getType()
		{
			return TYPE;
		}

		@Override
		public Stateful createView(TabContext tabContext)
		{
			return (Stateful) AppWindow.getInstance().getTabManager();
		}
	}
}
