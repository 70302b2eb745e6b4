package app.eldanex.gui;

import org.eclipse.swt.widgets.Shell;

/**
 * The state of a window's result actions: whether the actions on a query's results, and the copy
 * of results, apply to the tab the window shows (a collection tab turns them on while its results
 * tab is selected). There is one per shell, kept in the shell's data.
 */
public class WindowToolbar
{
	private static final String KEY = WindowToolbar.class.getName();

	private boolean resultActionsEnabled;
	private boolean resultCopyEnabled;

	/**
	 * The toolbar state of the shell's window, made on first use.
	 */
	static WindowToolbar of(Shell shell)
	{
		WindowToolbar toolbar = (WindowToolbar) shell.getData(KEY);
		if (toolbar == null)
		{
			toolbar = new WindowToolbar();
			shell.setData(KEY, toolbar);
		}
		return toolbar;
	}

	public void setResultActionsEnabled(boolean enabled)
	{
		resultActionsEnabled = enabled;
	}

	public void setResultCopyEnabled(boolean enabled)
	{
		resultCopyEnabled = enabled;
	}
}
