/*
 * Choices for unsaved-change prompts, each carrying a button label with an ampersand mnemonic;
 * MessageDialogWithDiscard looks up DISCARD_ALL's label.
 */
package t3.utils.gui.dialogs;

public enum UnsavedChoice {
	DISCARD_ALL("Discard &All"), SAVE("&Save"), SAVE_AS_QUERY("&Save as query"), SAVE_AS_SCRIPT("&Save as script"), SAVE_AS_FILE("&Save as file"), DISCARD("&Discard"), CANCEL("&Cancel");

	final String buttonText;

	UnsavedChoice(final String buttonText) {
		this.buttonText = buttonText;
	}

	public String getButtonText() {
		return buttonText;
	}
}
