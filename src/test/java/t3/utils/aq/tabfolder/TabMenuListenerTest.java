/*
 * Opens the application window, adds a tab whose control is a plain Composite to the active
 * folder, and fires a MenuDetect event at the tab's centre. A display filter on SWT.Show catches
 * the menu that opens, so the test can check its entries and then choose Undock. The undocked tab
 * is found again by its text among all open tabs. Cleanup removes the filter, disposes the caught
 * menus and closes either the tab or the window it moved to.
 */
package t3.utils.aq.tabfolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.state.TabContext;

/**
 * The tab's right-click menu for a tab whose control is no tab content (as the Tasks tab).
 */
class TabMenuListenerTest {

	private static Display display;
	private static AppWindow window;

	@BeforeAll
	static void open() {
		display = Display.getDefault();
		window = new AppWindowFactory().createWindow(new TabContext("display", display));
		window.open();
	}

	@AfterAll
	static void close() {
		while (display.readAndDispatch()) {
		}
		window.getShell().dispose();
	}

	@Test
	void aTabWithoutTabContentGetsTheMenuWithoutDuplicateAndUndocks() {
		ContainerTabFolder folder = window.getTabManager().getActiveFolder();
		ContainerTabItem plain = window.getTabManager().addTab(folder, true);
		plain.setText("Plain");
		plain.setControl(new Composite(folder, SWT.NONE));
		folder.setSelection(plain);
		List<Menu> shown = new ArrayList<>();
		// The display filter sees Show events of every widget; only menus are recorded.
		Listener onShow = event -> {
			if (event.widget instanceof Menu) {
				shown.add((Menu) event.widget);
			}
		};
		display.addFilter(SWT.Show, onShow);
		try {
			Rectangle bounds = plain.getBounds();
			// MenuDetect events carry display coordinates, so the tab's centre is converted from
			// folder coordinates.
			Point at = folder.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
			Event event = new Event();
			event.x = at.x;
			event.y = at.y;
			folder.notifyListeners(SWT.MenuDetect, event);
			// Pending events are dispatched so the menu is actually shown before the entries are
			// checked.
			while (display.readAndDispatch()) {
			}
			// Exactly one menu must open, otherwise the entries below belong to the wrong menu.
			assertEquals(1, shown.size());
			List<String> entries = Arrays.stream(shown.get(0).getItems()).map(MenuItem::getText).toList();
			assertTrue(entries.contains("Split &Vertically"), entries.toString());
			assertFalse(entries.contains("&Duplicate Tab"), entries.toString());

			MenuItem undock = Arrays.stream(shown.get(0).getItems()).filter(item -> "Undock".equals(item.getText())).findFirst().orElseThrow();
			undock.notifyListeners(SWT.Selection, new Event());
			// The tab is looked up again by its text, because after undocking the "Plain" tab is a
			// different tab item.
			plain = TabFolderContainer.getAllOpenTabs().stream().filter(tab -> "Plain".equals(tab.getText())).findFirst().orElseThrow();
			assertNotSame(window.getShell(), plain.getShell(), "the tab went to a window of its own");
		} finally {
			display.removeFilter(SWT.Show, onShow);
			shown.forEach(Menu::dispose);
			// If the tab is still in the main window only the tab is disposed; otherwise the whole
			// window it went to is disposed.
			if (plain.getShell() == window.getShell()) {
				plain.dispose();
			} else {
				plain.getShell().dispose();
			}
		}
	}
}
