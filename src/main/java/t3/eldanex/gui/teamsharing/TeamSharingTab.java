/*
 * Team sharing start tab that renders a bundled HTML page in the inherited browser. One instance
 * is kept in a static field: getInstance builds and initializes it on first use, and a dispose
 * listener clears the field so the next call builds a fresh one. The constructor registers
 * executeOnLoad for page scripts, loads the intro page, then attaches the verify-email location
 * listener. The page's {{...}} placeholders are filled with theme CSS, jQuery and the online
 * content URL.
 */
package t3.eldanex.gui.teamsharing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.WhatsNewDialog;
import app.utils.ApplicationLinks;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabSettings;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.widgets.SwtUtils;

@SuppressWarnings("WeakerAccess")
public class TeamSharingTab extends WhatsNewDialog {
	private static TeamSharingTab instance = null;

	private static final String TAB_NAME = "TeamSharingTab";

	public static TeamSharingTab getInstance(Composite parent) throws SWTError {
		if (instance == null) {
			instance = new TeamSharingTab(parent);
			// initialize runs only for a newly built instance.
			instance.initialize();
		}
		return instance;
	}

	private TeamSharingTab(TabContext context) {
		this( (Composite) context.getParameter( "parent" ) );
		// This path stores itself as the singleton directly, without getInstance and without
		// calling initialize.
		instance = this;
	}

	public static ContainerTabItem getExistingInstance() {
		if (instance == null) {
			return null;
		} else {
			return instance.getTabItem();
		}
	}



	private TeamSharingTab(Composite parent) throws SWTError {
		super(parent);

		// Clearing the static field on dispose lets getInstance and getExistingInstance see that
		// the tab is gone.
		this.addDisposeListener((e) -> instance = null);

		// Registered before the page text is set.
		new ExecuteOnLoadFunction(this, this.browser, "executeOnLoad");

		this.loadIntroPage();

		browser.addLocationListener(new VerifyEmailLocationListener(this));
	}


  private void loadIntroPage() {
		try (InputStream is = TeamSharingTab.class.getResourceAsStream("/t3/eldanex/ts-my-resources/index.html")) {
			String content = IOUtils.toString(is, StandardCharsets.UTF_8);

      Map<String, String> values = new HashMap<>();
      values.put("STYLING", this.loadThemeStyles());
      values.put("JQUERY", this.loadJquery());
      values.put("ONLINE_CONTENT_URL", ApplicationLinks.links.getOnlineContentUrl());
			// Placeholders use {{ and }} as delimiters, e.g. {{STYLING}} is replaced by the chosen
			// theme's CSS text.
			String page = StringSubstitutor.replace(content, values, "{{", "}}");

			// The browser can be disposed by the time the resources are read; the page is then
			// dropped.
			if (!SwtUtils.isDisposed(browser)) {
				browser.setText(page);
			}
		} catch (Exception e) {
			Logger.error(e, "Unable to initialize Team Sharing intro page.");
		}
	}


	private String loadThemeStyles() throws IOException {
		// Dark theme picks dark-theme.css, otherwise native-theme.css; the file's text is inlined
		// into the page.
		String path = ThemeSettings.INSTANCE.isDarkTheme() ?
			"/t3/eldanex/ts-my-resources/styles/dark-theme.css" :
			"/t3/eldanex/ts-my-resources/styles/native-theme.css";

		try (InputStream is = TeamSharingTab.class.getResourceAsStream(path)) {
			return IOUtils.toString(is, StandardCharsets.UTF_8);
		}
	}

  public TeamSharingSettings createSettings() {
    return new TeamSharingSettings();
  }
  
	/* (non-Javadoc)
	 * @see app.eldanex.gui.WhatsNewDialog#getSettings()
	 */
	@Override
	public TabSettings getSettings() {
		// Each call returns a new TeamSharingSettings.
		return createSettings();
	}
}
