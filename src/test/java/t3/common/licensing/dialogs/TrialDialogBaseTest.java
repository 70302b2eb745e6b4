package t3.common.licensing.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.gui.dialogs.CutControls;

/**
 * The licence notice's dialogs (why the licence refresh failed, no seat assigned) open wide enough
 * for their text.
 */
class TrialDialogBaseTest {

	@Test
	void theLicenceDialogsShowTheirTextWhole() {
		Shell parent = new Shell(Display.getDefault());
		try {
			for (TrialDialogBase dialog : List.of(new LicenseRefreshFailedDialog(parent, "License refresh failed"),
					new SeatUnassignedDialog(parent, "You have no seat assigned"))) {
				dialog.setBlockOnOpen(false);
				dialog.open();
				assertEquals(List.of(), CutControls.under(dialog.getShell()));
				dialog.close();
			}
		} finally {
			parent.dispose();
		}
	}
}
