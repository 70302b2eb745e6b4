/*
 * On any mouse release, the owner's connection context renames the unit held in the owner's export
 * session.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseUpHandler extends MouseAdapter
{
	final MigrationMappingEditor owner;

	MouseUpHandler(MigrationMappingEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void mouseUp(MouseEvent e)
	{
		owner.connectionContext.renameUnit(owner.exportSession);
	}
}
