/*
 * On selection, opens the dialog's link through SWT's Program.launch, which hands it to the
 * system's associated program.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LaunchTargetListener extends SelectionAdapter
{
	final LinkMessageDialog target;

	LaunchTargetListener(LinkMessageDialog target)
	{
		this.target = target;
	}

	public void widgetSelected(SelectionEvent event)
	{
		Program.launch(target.link);
	}
}
