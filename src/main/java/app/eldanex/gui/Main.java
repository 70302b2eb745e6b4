package app.eldanex.gui;

import java.time.Duration;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.analysis.ui.AnalysisTab;
import app.compare2.SyncResultsTab;
import app.task.DisplayNames;
import t3.common.license2.LicenseManager;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.shell.IntelliShellCompositeItem;
import t3.eldanex.gui.sql.SqlTabDescriptor;
import t3.eldanex.gui.welcome.WebWelcomeTabFactory;
import t3.eldanex.gui.welcome.WelcomeTabBasicFactory;
import t3.eldanex.gui.wizard.LicenseWizard;
import t3.utils.keystore.dialog.KeyStoreEncryptionGuard;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.StatefulFactoryRegistry;
import t3.utils.state.TabContext;
import app.utils.AppInfo;
import app.utils.NamedThread;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;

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
			// A private key store asks for its master password before the saved connections are read.
			KeyStoreEncryptionGuard.ensureEncryptionCompatible(null);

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
			// Reading the saved tasks arms their schedules (see DisplayNames).
			DisplayNames.getInstance().getChildren(null);
			new NamedThread(Main::startTypeScriptEngine, "TypeScriptEngine startup").start();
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
	 * Starts the TypeScript engine that the editors' completion and formatting use, and warms it
	 * up; the editors show that the services are still starting until then. An engine that fails
	 * to start (the engine logs why) is not marked warmed up.
	 */
	public static void startTypeScriptEngine()
	{
		TypeScriptEngine engine = TypeScriptEngine.getInstance();
		try
		{
			engine.startupAndWait(Duration.ofMinutes(2));
		}
		catch (TypeScriptException e)
		{
			return;
		}
		if (engine.getStartupError() == null)
		{
			engine.warmUp();
			engine.markWarmedUp();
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
