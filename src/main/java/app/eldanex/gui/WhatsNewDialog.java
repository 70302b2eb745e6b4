package app.eldanex.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.state.StatefulFactory;
import t3.utils.tabs.TabSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A tab that shows a page of the program in a browser (the What's new page and the pages built on
 * it). Links leave the page through {@link WhatsNewLocationListener}; the page calls back once it
 * has loaded, and {@link #runOnLoad} then runs the tab's script in it.
 */
public abstract class WhatsNewDialog extends AbstractTabContent {

	/** Where the jQuery the pages use is shipped. */
	private static final String JQUERY = "/t3/eldanex/jquery/jquery.min.js";

	protected final Browser browser;

	/**
	 * @throws SWTError when the platform has no browser
	 */
	protected WhatsNewDialog(Composite parent) throws SWTError {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		try {
			browser = new Browser(this, SWT.NONE);
		} catch (SWTError e) {
			Logger.error(e, "Failed to initialize the Browser");
			dispose();
			throw e;
		}
		if (ThemeSettings.INSTANCE.isDeferredLoad()) {
			// shown once the page has loaded, to avoid screen flashing
			browser.setVisible(false);
		}
		browser.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		browser.setJavascriptEnabled(true);
		browser.addMenuDetectListener(event -> event.doit = false);
	}

	/**
	 * Records the state of a newly made tab.
	 */
	public void initialize() {
		onStateChanged();
	}

	/**
	 * Runs the script in the loaded page, on the UI thread, and shows the browser.
	 */
	public void runOnLoad(String script) {
		SwtUtils.runIfNotDisposed(browser, () -> {
			if (!script.isEmpty()) {
				browser.evaluate(script);
			}
			browser.setVisible(true);
		});
	}

	/**
	 * The text of the jQuery library, for pages that embed it.
	 */
	protected String loadJquery() throws IOException {
		try (InputStream input = WhatsNewDialog.class.getResourceAsStream(JQUERY)) {
			if (input == null) {
				throw new IOException("Missing resource " + JQUERY);
			}
			return IOUtils.toString(input, StandardCharsets.UTF_8);
		}
	}

	/** The tab item this page sits in, which closes it. */
	public ContainerTabItem getNavigator() {
		return getTabItem();
	}

	@Override
	public boolean isDuplicable() {
		return false;
	}

	/** The saved state of this tab. */
	public abstract TabSettings getSettings();

	@Override
	public StatefulFactory getFactory() {
		return getSettings();
	}
}
