/*
 * Opens the link text of a selection event with the platform's default program, logging any
 * failure.
 */
package t3.utils.widgets;

import java.net.URI;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class LinkOpener extends SelectionAdapter {
@Override
public void widgetSelected(SelectionEvent e) {
	try {
		// URI.create throws IllegalArgumentException for text that is not a valid URI, so nothing
		// is launched in that case.
		URI.create(e.text);
		Program.launch(e.text);
	} catch (Exception ev) {
		Logger.error(ev, "Unable to execute link.");
	}
}
}
