/*
 * Stateful factory for the main window, reporting type "AppWindow" at version 1. createView hands
 * each tab context to createWindow, which builds an AppWindow that receives this factory.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

public class AppWindowFactory extends StatefulFactory
{
	public AppWindowFactory()
	{
		super();
		
	}

	public AppWindowFactory(Stateful stateful)
	{
		super(stateful);
		
	}

	public AppWindowFactory(Map m)
	{
		super(m);
		
	}

	@Override
	public int getVersion()
	{
		return 1;
	}

	@Override
	public String getType()
	{
		return "AppWindow";
	}

	public AppWindow createWindow(TabContext tabcontext)
	{
		return new AppWindow(this, tabcontext);
	}

	@Override
	public Stateful createView(TabContext tabcontext)
	{
		return createWindow(tabcontext);
	}
}
