package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.state.StateSection;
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
		Object session = Stateful.getCurrentSection();
		if (session instanceof PrimarySection)
		{
			restoreLayout((PrimarySection) session);
			// the tabs' contents are built in deferred steps (see deserializeTab): the restore view
			// gives way after them
			parent.getDisplay().asyncExec(this::endRestore);
		}
		if (getActiveFolder() == null)
			createRootFolder();
		addTabBinding(tab -> {
			removeWhenClosed(tab);
			tab.addListener((old, moved) -> removeWhenClosed(moved));
		});
	}

	/**
	 * Once the tab has gone (closed, or moved: a moved tab is a new tab item), the folder it
	 * leaves empty and the split it leaves with one side go too (see removeTab).
	 */
	private void removeWhenClosed(ContainerTabItem tab)
	{
		tab.addDisposeListener(event -> tab.getDisplay().asyncExec(() -> {
			if (!isDisposed())
				removeTab(tab);
		}));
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
	 * Shows the active tab's title in the window title as the tab draws it (a doubled "&" as one),
	 * marked with a star while it has unsaved changes.
	 */
	@Override
	public void updateUi(boolean createEditorArea, boolean editorDirty)
	{
		Shell shell = getWindowShell();
		if (shell.isDisposed())
			return;
		ContainerTabItem item = getActiveTabItem();
		String title = app.utils.AppInfo.getName();
		if (item != null && !item.isDisposed())
			title = (editorDirty ? "*" : "") + item.getText().replace("&&", "&") + " - " + title;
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

	/**
	 * The layout of the folders and their tabs, each tab's content saved in a section of its own
	 * within the returned one.
	 */
	@Override
	public StatefulFactory saveState()
	{
		PrimarySection section = new PrimarySection();
		saveLayout(section);
		return section;
	}

	/**
	 * The tabs' states are gathered on each change (see {@link #saveState}) only while session
	 * restore is on.
	 */
	@Override
	public void persistState()
	{
		if (AppWindow.isSessionRestoreEnabled())
			super.persistState();
	}

	@Override
	public void onStateChanged()
	{
		if (AppWindow.isSessionRestoreEnabled())
			Stateful.super.onStateChanged();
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

	/**
	 * The main tab folder's section of the saved session; restoring it builds the main tab folder
	 * with the saved folders and tabs (the context holds "parent" and "appWindow").
	 */
	static class PrimarySection extends StateSection
	{
		PrimarySection()
		{
			super(TYPE);
		}

		@Override
		public Stateful restore(TabContext context)
		{
			return new PrimaryTabFolderContainer(context.get("parent"), context.get("appWindow"));
		}
	}
}
