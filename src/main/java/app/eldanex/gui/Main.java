package app.eldanex.gui;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.analysis.ui.AnalysisTab;
import app.compare2.SyncResultsTab;
import t3.common.license2.LicenseManager;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.shell.IntelliShellCompositeItem;
import t3.eldanex.gui.sql.SqlTabDescriptor;
import t3.eldanex.gui.welcome.WebWelcomeTabFactory;
import t3.eldanex.gui.welcome.WelcomeTabBasicFactory;
import t3.eldanex.gui.wizard.LicenseWizard;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.StatefulFactoryRegistry;
import t3.utils.state.TabContext;
import app.utils.AppInfo;

/**
 * The program's start: preferences, the licence sequence, the main window and the event loop.
 */
public class Main
{
	public static void main(String[] args)
	{
		Display display = new Display();
		try
		{
			AppPreferences preferences = AppPreferences.getInstance();
			if (!checkLicense())
				return;
			LicenseManager.getInstance().scheduleRefresh();

			StatefulFactoryRegistry registry = StatefulFactoryRegistry.getInstance();
			registry.register(new WelcomeTabBasicFactory());
			registry.register(new WebWelcomeTabFactory());
			registry.register(new SqlTabDescriptor());
			registry.register(new IntelliShellCompositeItem());
			registry.register(new MapReduceTab());
			registry.register(new SyncResultsTab());
			registry.register(new AnalysisTab());
			AppWindowFactory factory = new AppWindowFactory();
			registry.register(factory);
			AppWindow window = factory.createWindow(new TabContext("display", display));
			window.open();
			while (!window.getShell().isDisposed())
			{
				if (!display.readAndDispatch())
					display.sleep();
			}
			preferences.save();
		}
		finally
		{
			display.dispose();
		}
	}

	/**
	 * Reloads the licence and, while this version's licence agreement is not accepted or there is
	 * no valid licence, runs the licence wizard.
	 *
	 * @return false when the licence agreement was refused and the program must exit
	 */
	static boolean checkLicense()
	{
		AppInfo.reloadLicense();
		String version = AppInfo.getInstance().getVersion();
		if (AppPreferences.getInstance().isLicenseAccepted(version) && AppInfo.hasValidLicense())
			return true;
		new PageContext(null, new LicenseWizard()).open();
		AppInfo.reloadLicense();
		if (!AppPreferences.getInstance().isLicenseAccepted(version))
		{
			Logger.info("Licence agreement not accepted: exiting");
			return false;
		}
		return true;
	}
}
