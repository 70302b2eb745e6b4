package app.utils;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

/**
 * The close button of a tab: the tab closes only when its content agrees (see
 * {@link TabCloser#canClose}).
 */
public class CTabFolderCloseListener extends CTabFolder2Adapter {

	@Override
	public void close(CTabFolderEvent event) {
		if (event.item instanceof CTabItem) {
			event.doit = TabCloser.canClose((CTabItem) event.item);
		}
	}
}
