/*
 * The four outcomes of a save choice: save as query, save as file, do not save, or cancel.
 */
package t3.utils.gui.dialogs;

public enum SaveChoice {
	SAVE_AS_QUERY,
	SAVE_AS_FILE,
	DO_NOT_SAVE,
	CANCEL
}
