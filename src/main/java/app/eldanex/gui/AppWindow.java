package app.eldanex.gui;

import org.eclipse.swt.widgets.Shell;

import t3.utils.state.TabContext;

public class AppWindow
{
	private static AppWindow instance;
	private Shell shell;

	public AppWindow(AppWindowFactory factory, TabContext tabContext)
	{
		instance = this;
	}

	public static AppWindow getInstance()
	{
		return instance;
	}

	public Shell getShell()
	{
		return shell;
	}
}
