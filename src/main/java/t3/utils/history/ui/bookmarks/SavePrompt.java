package t3.utils.history.ui.bookmarks;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.sharing.Connection2;
import app.utils.ItemNames;

/**
 * What to do when an item that is already saved is saved again: save over it, save it as a new
 * item, or nothing.
 */
public enum SavePrompt {
	SAVE, SAVE_AS, CANCEL;

	/**
	 * Asks the user; closing the dialog counts as Cancel.
	 *
	 * @param holder the saved item
	 * @param names what such items are called
	 */
	public static SavePrompt promptSaveAction(Shell shell, Connection2 holder, ItemNames names) {
		String kind = names.getLowerName();
		MessageDialog dialog = new MessageDialog(shell, "Save " + kind, null,
				"The " + kind + " \"" + holder.getNode().getName() + "\" is already saved. Save over it, or save it as a new "
						+ kind + "?",
				MessageDialog.QUESTION, 0, "Save", "Save As...", "Cancel");
		switch (dialog.open()) {
			case 0:
				return SAVE;
			case 1:
				return SAVE_AS;
			default:
				return CANCEL;
		}
	}
}
