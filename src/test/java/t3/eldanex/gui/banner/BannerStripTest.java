package t3.eldanex.gui.banner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.preferences.AppPreferences;

/**
 * The banner strip of the main window: the newest message shows on top, closing it shows the one
 * below, a message dismissed with "don't show again" stays hidden for the same version, and a
 * message removed by its kind goes.
 */
class BannerStripTest {

	@Test
	void messagesStackAndADismissedOneStaysHidden() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			BannerStrip strip = new BannerStrip(shell, SWT.NONE);
			BannerMessage trial = new BannerMessage(MessageId.TRIAL_ENDING_SOON, "Your trial ends soon");
			BannerMessage updates = new BannerMessage(MessageId.UPDATE_PERIOD_ENDED, "Your update period has ended");
			updates.rememberable = true;

			strip.show(trial);
			strip.show(updates);
			pump(display);
			assertEquals("Your update period has ended", strip.messageLink.getText());
			assertTrue(strip.dismissForeverText.getVisible());

			strip.dismiss(false);
			strip.show(updates);
			pump(display);
			assertEquals("Your trial ends soon", strip.messageLink.getText());
			assertFalse(strip.contains(MessageId.UPDATE_PERIOD_ENDED));

			strip.remove(MessageId.TRIAL_ENDING_SOON);
			pump(display);
			assertEquals("", strip.messageLink.getText());
		} finally {
			AppPreferences.getInstance().getBannerVersions().remove(MessageId.UPDATE_PERIOD_ENDED);
			AppPreferences.getInstance().save();
			shell.dispose();
		}
	}

	private static void pump(Display display) {
		while (display.readAndDispatch()) {
		}
	}
}
