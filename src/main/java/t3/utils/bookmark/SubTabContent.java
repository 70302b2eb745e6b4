/*
 * Defines the content of a history or bookmark sub tab. Implementations build the widgets, react
 * to selection, and open, edit, remove, clear and refresh items. Default methods supply optional
 * filtering and search, which do nothing unless overridden, plus the shared error and confirmation
 * dialogs and loading the selected table entry into a preview.
 */
package t3.utils.bookmark;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import app.utils.ItemNames;
import app.utils.TextUtils;
import t3.eldanex.gui.bookmarks.PreviewPanel;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.RecentItemStore;
import t3.utils.gui.dialogs.DialogUtils;

public interface SubTabContent {
	Composite createContent(Composite parent);
	
	void initControls(Composite container);
	
	default void applyFilter(String filterString, boolean regExFilter) {
	}
	
	/**
	 * A null index makes QueryTablePanel.addItem report no matches and skip filtering.
	 */
	default RecentItemStore getSearchIndex() {
		return null;
	}

	void setSelectionEnabled(boolean enabled);
	
	default void onFind( ) {
		//Default stub nothing to do
	}
	
	void onOpen();
	
	default void decorate(Composite parent) {
		/** Decorate the subclasses parent */
	}
	
	void onSelectionChanged();
	
	void onEdit();

	void removeItem();
	
	void clearAll();
	
	ItemNames getItemType();
	
	/**
	 * A size above one asks for a single item, while zero or a null selection asks for a valid
	 * one; both messages use getItemType.
	 */
	private void showSelectionError(Composite parent, int size) {
		String msg;
		
		if(size > 1)
			msg = "Please make sure you have selected only one %s.";
		else
			msg = "Please make sure you have selected a valid %s to load.";
		
		DialogUtils.showError(parent.getShell(),
				"Failed Operation", 
				String.format(msg, getItemType()));
	}
	
	/**
	 * Returns true when the check fails and an error was shown, so callers stop on true; exactly
	 * one selected item returns false.
	 */
	default boolean checkSingleSelection(Composite parent, List selection) {
		if (selection == null) {
			showSelectionError(parent,0);
			return true;
		}		
			
		if (selection.size() != 1) {
			showSelectionError(parent, selection.size());
			return true;
		}
		
		return false;
	}

	/**
	 * 'the' is added only for a single item, so size 1 reads 'the selected ...' while size 3 reads
	 * 'selected ...'.
	 */
	default boolean confirmDelete(Composite parent, int size) {
		return DialogUtils.confirmOkCancel(
				parent.getShell(), 
				"Confirmation", 
				"Are you sure you would like to delete " + (size == 1 ? "the " : "") + "selected " + TextUtils.pluralize("item", size) + "?");
	}
	
	default boolean confirmClear(Composite parent, String filtered) {
		return DialogUtils.confirmOkCancel(	 
				parent.getShell(), 
				"Confirmation", 
				"Are you sure you would like to clear " + filtered + "?");
	}
	
	default void loadSelection(PreviewPanel preview, QueryTablePanel queryTablePanel) {
		if (preview == null || queryTablePanel == null)
			return;
		
		if(queryTablePanel.isEmpty()) {
			preview.clearPreview();
			return;
		} 
		
		List selection = queryTablePanel.getSelectedEntries();
		
		// When more than one entry is selected, neither branch runs and the preview stays as it
		// was.
		if (selection.isEmpty()) 
			preview.clearPreview();
		else if (selection.size() == 1) 
			preview.showItem((AbstractHistoryItem) selection.get(0));
	}
	
	default void refreshAll() {
		refreshContent();
	}
	
	void refreshContent();
}
