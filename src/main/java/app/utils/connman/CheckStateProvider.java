/*
 * Reports checkbox states to a JFace checkable viewer from the map held by a shared
 * CheckStateModel; elements missing from the map show as unchecked, and no element is ever grayed.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckStateProvider implements ICheckStateProvider{
	
	final CheckStateModel model;
	CheckStateProvider(CheckStateModel model) {
		this.model = model;
	}

	@Override
	public boolean isChecked(Object element) {
		return model.states.get(element) != null ? (Boolean) model.states.get(element) : false;
	}

	@Override
	public boolean isGrayed(Object element) {
		return false;
	}

}
