/*
 * Mouse listener for the discovered tree: each double-click adds the currently selected discovered
 * nodes to the chooser's chosen list.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class FieldChooserMouseListener extends MouseAdapter
{
	final FieldChooserDialog fieldChooser;


	FieldChooserMouseListener(FieldChooserDialog fieldChooser)
	{
		this.fieldChooser = fieldChooser;
	}


	@Override
	public void mouseDoubleClick(MouseEvent e)
	{
		fieldChooser.addDiscoveredSelection();
	}

}
