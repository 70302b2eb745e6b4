/*
 * Lists the ways a pasted resource's name conflict can be resolved. Each choice carries three
 * labels: one for a single resource, one for all conflicts at once, and one for folders. CANCEL
 * has empty labels and is left out of getValues, so editors offer only the other three.
 * ResolutionTree returns it for rows that are not resources.
 */
package app.share.ui;

import java.util.Arrays;

public enum ResolutionChoice {
	KEEP_EXISTING("Keep the existing resource", "Keep all existing resources", "Keep the existing folder"),
	OVERWRITE_ALL("Overwrite with my version", "Overwrite all resources and combine all folders", "Combine folder structure"),
	SAVE_AS_COPIES("Keep both resources", "Save my versions as copies", "Keep both folders"),
	CANCEL("", "", "");

	private final String textToDisplay;
	private final String textToDisplayMultiple;
	private final String textToDisplayFolder;

	private ResolutionChoice(String textToDisplay, String textToDisplayMultiple, String textToDisplayFolder) {
		this.textToDisplay = textToDisplay;
		this.textToDisplayMultiple = textToDisplayMultiple;
		this.textToDisplayFolder = textToDisplayFolder;
	}

	public String getTextToDisplay() {
		return textToDisplay;
	}

	public String getTextToDisplayMultiple() {
		return textToDisplayMultiple;
	}

	public String getTextToDisplayFolder() {
		return textToDisplayFolder;
	}

	/**
	 * Returns a new array in declaration order without CANCEL: KEEP_EXISTING, OVERWRITE_ALL,
	 * SAVE_AS_COPIES.
	 */
	public static ResolutionChoice[] getValues() {
		return Arrays.stream(ResolutionChoice.values())
		        .filter(choice -> choice != ResolutionChoice.CANCEL)
		        .toArray(ResolutionChoice[]::new);
	}
}
