/*
 * The three save outcomes: save, save as, or cancel.
 */
package t3.utils.bookmark;

public enum SaveChoice {
	SAVE, SAVE_AS, CANCEL;
}
