package t3.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// mirrors the state of the "apply to all" checkbox into its owner
class ApplyAllListener extends SelectionAdapter
{
	final PasteCollectionDialog owner;

	ApplyAllListener(PasteCollectionDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{

		// owner.applyAllButton must already exist when this fires. The flag follows every toggle,
		// not just the state at OK.
		if (owner.applyAllButton.getSelection()) {
			owner.applyToAll = true;
		} else {
			owner.applyToAll = false;

		}

	}
}
