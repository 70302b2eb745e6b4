/*
 * Sets shortcut overrides in the application preferences and checks a command's key combinations
 * and the accelerator of a menu item bound to it. An override string is ';'-separated entries of
 * the form command name '=' accelerator number, saved as soon as it is set. The preferences are a
 * shared singleton, so the string in place before each test is written back after it.
 */
package t3.utils.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.preferences.AppPreferences;

/**
 * The keymap: the shortcut chosen for a command in the keymap preferences comes first among its
 * key combinations and becomes the accelerator of the menu entries bound to it; a choice that is
 * not one of the command's combinations is ignored.
 */
class KeymapTest {

	private static final CommandId RUN = CommandId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR;
	/**
	 * Ctrl+Enter is RUN's first default combination and F5 its second, as the last test asserts.
	 */
	private static final KeyStroke CTRL_ENTER = KeyStroke.of(SWT.MOD1, SWT.CR);
	private static final KeyStroke F5 = KeyStroke.of(0, SWT.F5);

	private String saved;

	@BeforeEach
	void remember() {
		saved = AppPreferences.getInstance().getShortcutOverrides();
	}

	@AfterEach
	void restore() {
		choose(saved);
	}

	private static void choose(String overrides) {
		AppPreferences.getInstance().setShortcutOverrides(overrides);
		AppPreferences.getInstance().save();
	}

	@Test
	void theChosenShortcutBecomesTheMenuAccelerator() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Menu bar = new Menu(shell, SWT.BAR);
			MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
			cascade.setMenu(new Menu(shell, SWT.DROP_DOWN));
			AcceleratorMenuItem run = new AcceleratorMenuItem(cascade.getMenu(), SWT.PUSH);
			run.setText("Run");
			choose("");
			// With no overrides, binding gives the item the default Ctrl+Enter.
			ShortcutBinder.bindAccelerator(run, RUN, new ShortcutTable());
			assertEquals(CTRL_ENTER.getAccelerator(), run.getAccelerator());

			// Choosing F5 moves it to the front of RUN's combinations. The loop then drains
			// pending UI events, so any update posted to the display is applied before the
			// assertions.
			choose(RUN.name() + "=" + F5.getAccelerator());
			while (display.readAndDispatch()) {
			}

			assertEquals(List.of(F5, CTRL_ENTER), RUN.getKeyCombinations());
			assertEquals(F5.getAccelerator(), run.getAccelerator());
			assertEquals(F5.format(), RUN.formatFirstKeyCombination());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aChoiceOutsideTheCommandsCombinationsKeepsTheDefaults() {
		// Ctrl+Q is not one of RUN's combinations and "x" is no accelerator, so both entries are
		// ignored: RUN keeps Ctrl+Enter then F5, and SQL_NEW_SCRIPT keeps Ctrl+T.
		choose(RUN.name() + "=" + KeyStroke.of(SWT.MOD1, 'Q').getAccelerator() + ";" + CommandId.SQL_NEW_SCRIPT.name() + "=x");

		assertEquals(List.of(CTRL_ENTER, F5), RUN.getKeyCombinations());
		assertEquals(KeyStroke.of(SWT.MOD1, 'T').getAccelerator(), CommandId.SQL_NEW_SCRIPT.getFirstAccelerator());
	}
}
