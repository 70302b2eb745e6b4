package app.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.widgets.CloseConfirmable;

/**
 * Closing a tab asks a content that may cancel it (such as the welcome tab with unsaved
 * onboarding choices) before it goes.
 */
class TabCloseTest {

	Shell shell;
	CTabFolder folder;

	/** A tab content that cancels the close while it holds unsaved changes. */
	static class Guarded extends Composite implements CloseConfirmable {
		boolean dirty;

		Guarded(Composite parent) {
			super(parent, SWT.NONE);
		}

		@Override
		public void confirmClose(CloseEvent event) {
			event.cancelled = dirty;
		}
	}

	@BeforeEach
	void open() {
		shell = new Shell(Display.getDefault());
		folder = new CTabFolder(shell, SWT.NONE);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void contentMayCancelTheClose() {
		CTabItem item = new CTabItem(folder, SWT.NONE);
		Guarded content = new Guarded(folder);
		item.setControl(content);

		content.dirty = true;
		assertFalse(TabCloser.canClose(item));
		content.dirty = false;
		assertTrue(TabCloser.canClose(item));
	}
}
