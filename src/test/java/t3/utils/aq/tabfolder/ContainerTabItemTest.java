/*
 * Opens the application window once for the class, then builds a TabFolderContainer in a separate
 * shell whose overrides do no UI work and count calls to persistState. The test adds two tabs to a
 * root folder, splits the second into a new folder and checks that disposing the moved tab still
 * saves state exactly once.
 */
package t3.utils.aq.tabfolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.state.TabContext;

/**
 * A moved tab is a new tab item: the container's state saving follows it.
 */
class ContainerTabItemTest {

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
		// Pending events are dispatched until the queue is empty, then the window's shell is
		// disposed.
		while (display.readAndDispatch()) {
		}
		window.getShell().dispose();
	}

	@Test
	void aSplitTabStillSavesTheStateWhenClosed() {
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		// A one-element array lets the anonymous subclass below increase the count from inside
		// persistState.
		int[] saves = new int[1];
		TabFolderContainer tabs = new TabFolderContainer(shell, folder -> {
		}) {
			@Override
			public void notifyChanged() {
			}

			@Override
			protected Shell getWindowShell() {
				return shell;
			}

			@Override
			public void updateUi(boolean createEditorArea, boolean editorDirty) {
			}

			@Override
			public boolean isMainWindow() {
				return false;
			}

			@Override
			public void persistState() {
				saves[0]++;
			}
		};
		try {
			ContainerTabFolder folder = tabs.createRootFolder();
			// The first tab stays behind, so the split below moves the second tab and the root
			// folder still holds one tab.
			tabs.addTab(folder, true).setControl(new Label(folder, SWT.NONE));
			ContainerTabItem tab = tabs.addTab(folder, true);
			tab.setControl(new Label(folder, SWT.NONE));
			tabs.splitTab(tab, SWT.VERTICAL);
			// The tab at index 1 is taken as the moved one; the assert checks it now sits in a
			// folder other than the root.
			ContainerTabItem moved = tabs.getAllTabs()[1];
			assertNotSame(folder, moved.getFolder());

			// The count is cleared so saves made while splitting do not count; only the dispose
			// below should add one.
			saves[0] = 0;
			moved.dispose();
			assertEquals(1, saves[0]);
		} finally {
			shell.dispose();
		}
	}
}
