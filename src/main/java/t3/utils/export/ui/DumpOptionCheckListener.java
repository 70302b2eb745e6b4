package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import app.command.OptionName;

/**
 * A checkbox of the dump unit tab's mongodump options: the option is passed to mongodump while the
 * box is ticked.
 */
class DumpOptionCheckListener extends SelectionAdapter {
	final MongoDumpOptionsPanel owner;
	final OptionName optionName;

	DumpOptionCheckListener(MongoDumpOptionsPanel owner, OptionName optionName) {
		this.owner = owner;
		this.optionName = optionName;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (((Button) e.widget).getSelection()) {
			owner.exportOptions.getOptions().put(optionName, Boolean.TRUE);
		} else {
			owner.exportOptions.getOptions().remove(optionName);
		}
		owner.updateRunnable.run();
	}
}
