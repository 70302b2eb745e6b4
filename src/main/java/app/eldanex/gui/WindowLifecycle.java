package app.eldanex.gui;

import t3.eldanex.mongodb.app.MongoDeployment;

/**
 * The run of the main window: it runs until it is stopped, which saves the window's session
 * state (its tabs) so that the next start restores them.
 */
public class WindowLifecycle
{
	private final AppWindow appWindow;
	private MongoDeployment state = MongoDeployment.RUNNING;

	WindowLifecycle(AppWindow appWindow)
	{
		this.appWindow = appWindow;
	}

	/** The phase the window's run has reached. */
	public MongoDeployment getState()
	{
		return state;
	}

	/**
	 * Ends the window's run: the session state is saved now.
	 */
	public void stop()
	{
		state = MongoDeployment.SHUTTING_DOWN;
		appWindow.saveState();
	}
}
